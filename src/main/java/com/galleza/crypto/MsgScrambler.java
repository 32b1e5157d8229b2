package com.galleza.crypto;

public class MsgScrambler
{
    public static String Interleave(String p1, String p2)
    {
        String result = p2;

        if (p1.length() != 0)
        {
            if(p2.length() == 0) {
                result = p1;
            } else {
                result = p1.substring(0, 1) + Interleave(p2, p1.substring(1));
            }
        }

        return result;
    }

    public static MessageHolder scramble(String timestamp13digits, String messageSHA256) {

        MessageHolder holder = new MessageHolder();

        // Domain precondition messageSHA256 is 64 digits length
        // Domain precondition timestamp13digits is 13 digits length

        //-------------------------------------------
        // *) Select the first 27 digits of the MD5 hash of the time
        //-------------------------------------------
        String timeMD5TrimmedTo27 = MessageDigestEngine.md5AsHex(timestamp13digits).substring(0,27);

        String timeMockedSHA1 = Interleave(timeMD5TrimmedTo27, timestamp13digits);

        String timeSHA256 = MessageDigestEngine.sha256AsHex(timestamp13digits);

        //--------------------------------------------------------
        // *) Interleave the SHA-256 hash of the time with the message hash,
        //    always starting with a digit from the time hash
        //--------------------------------------------------------
        String messageInterleaved = Interleave(timeSHA256, messageSHA256);

        holder.Scrambled = timeMockedSHA1;
        holder.Key = messageInterleaved.substring(0, 64);
        holder.IV = messageInterleaved.substring(64, 128);

        return holder;
    }

    public static MessageHolder scrambleTest()
    {
        String testTimeMilisecondsUtc = "1393571362671";
        String message = "1234";

        String message64digitHashed = MessageDigestEngine.sha256AsHex(message);

        return scramble(testTimeMilisecondsUtc, message64digitHashed);
    }

    public static class MessageHolder
    {
        public String Scrambled;
        public String Key;
        public String IV ;
    }
}

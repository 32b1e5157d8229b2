/*
 * Plain holder for one lecture plan entry: its subtitle, time, lesson type and file URL.
 */
package com.galleza.data;

public class LecturePlanListItem {
    public String SubTitle;
    public int Time;
    public String LessonType;
    public String FileUrl;
}

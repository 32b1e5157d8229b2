/*
 * Holds a lecture plan: a title, a description, a list URL and an ordered list of plan entries.
 * The list is final and starts empty, so callers fill it in place and it is never null.
 */
package com.galleza.data;

import java.util.ArrayList;

public class LecturePlan {
    public String Title;
    public String Description;
    public String LPListUrl;
    public final ArrayList<LecturePlanListItem> LecturePlanList = new ArrayList<>();
}

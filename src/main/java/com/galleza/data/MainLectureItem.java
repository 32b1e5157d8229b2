/*
 * Holds one lecture together with its list of MainSectionItem sections, and can produce a
 * LectureListItem for the lecture list screens. The section list is final and starts empty, so it
 * is filled in place.
 */
package com.galleza.data;

import java.util.ArrayList;

public class MainLectureItem {
    public String CrsName;
    public String CrsTerm = "";
    public String Subject = "";
    public String LastStudyTime = "";
    public String CourseTime = "";
    public String ProfImageUrl;
    public String CrsCode;
    public String OpenCrsCode;
    public int LectureType;
    public int NumOfStudiedCourse;
    public int NumOfCourse;
    public int CrsLimitTime;
    public int ApplySeq;

    public final ArrayList<MainSectionItem> SectionsList = new ArrayList<>();

    public final LectureListItem getLectureListItem() {
        // Progress is fixed at 0 and CrsInfoUrl at "". CrsStatus, ProfName, CrsTypeName and
        // LectureType are not copied, so the new item keeps its defaults of 0 or "" for them.
        LectureListItem item = new LectureListItem(this.CrsName, this.CrsTerm, 0, this.ApplySeq, this.OpenCrsCode, this.CrsCode, "", this.CrsLimitTime);
        item.Subject = this.Subject;
        item.LastStudyTime = this.LastStudyTime;
        item.NumOfStudiedCourse = this.NumOfStudiedCourse;
        item.NumOfCourse = this.NumOfCourse;
        item.CourseTime = this.CourseTime;
        item.ProfImageUrl = this.ProfImageUrl;
        return item;
    }
}

/*
 * Holds the chosen subject, professor and lecture type for a lecture list, each as a display label
 * together with its index in the choice list. Each field starts as "전체" at index 0. save writes
 * the filter through PreferenceHelper.Lectures, and getInstance reads it back the same way.
 */
package com.galleza.data;

import com.galleza.data.storage.PreferenceHelper;

public final class LectureFilter {

	private String subject = "전체";
	private int subjectIndex = 0;

	private String professor = "전체";
	private int professorIndex = 0;

	private String lectureType = "전체";
	private int lectureTypeIndex = 0;

	public LectureFilter(int subjectIndex, String subject, int professorIndex, String professor, int lectureTypeIndex, String lectureType) {
		this.subjectIndex = subjectIndex;
		this.subject = subject;

		this.professorIndex = professorIndex;
		this.professor = professor;

		this.lectureTypeIndex = lectureTypeIndex;
		this.lectureType = lectureType;
	}

	public void setSubject(String subject, int subjectIndex) {
		this.subject = subject;
		this.subjectIndex = subjectIndex;
	}

	public String getSubject() {
		return subject;
	}

	public int getSubjectIndex() {
		return subjectIndex;
	}

	/**
	 * Keeps the current professor if the new list still holds that name, moving the index to its
	 * new position; otherwise the filter falls back to "전체" at 0. For example, with professor B
	 * and the new list [전체, A, B], the filter becomes B at index 2.
	 */
	public void setProfessorCascade(String[] professors) {
		String currentProfessor = this.getProfessor();
		this.setProfessor("전체", 0);
		for (int i = 0; i < professors.length; i++) {
			String professor = professors[i];
			if (professor.equals(currentProfessor)) {
				this.setProfessor(professor, i);
				break;
			}
		}
	}

	public void setProfessor(String professor, int professorIndex) {
		this.professor = professor;
		this.professorIndex = professorIndex;
	}

	public String getProfessor() {
		return professor;
	}

	public int getProfessorIndex() {
		return professorIndex;
	}

	public void setLectureType(String lectureType, int lectureTypeIndex) {
		this.lectureType = lectureType;
		this.lectureTypeIndex = lectureTypeIndex;
	}

	public String getLectureType() {
		return lectureType;
	}

	public int getLectureTypeIndex() {
		return lectureTypeIndex;
	}

	public void save() {
		PreferenceHelper.Lectures.setFilter(this);
	}

	/**
	 * Returns whatever PreferenceHelper.Lectures.getFilter gives; no shared instance is kept here.
	 */
	public static LectureFilter getInstance() {
		return PreferenceHelper.Lectures.getFilter();
	}
}

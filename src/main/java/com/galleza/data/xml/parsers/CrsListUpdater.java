/*
 * Static helpers that reconcile the lecture entries stored in the local database with a freshly
 * fetched lecture list, matching entries by CrsCode. The soft update only copies display fields
 * into the loaded objects, while the hard update also writes those fields back and drops entries.
 * A local entry is dropped by the hard update when its term has expired, or when it is missing
 * from the fetched list and that list holds at least one entry of the same lecture type. Removal
 * goes through the private deleteLocalLecture, which deletes the course directory and its section
 * rows and then takes the entry out of the list being returned.
 */
package com.galleza.data.xml.parsers;

import com.galleza.data.LectureListItem;
import com.galleza.data.MainLectureItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.VideoPlayerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class CrsListUpdater {
	
	/**
	 * Deletes the section's database rows first and then its lecture directory; the result
	 * reflects only the recursive file delete, so true says nothing about the database step.
	 */
	public static boolean deleteLocalLecture(LectureListItem lectureItem, SectionListItem secItem) {
		// 데이터 베이스
		DataBaseHelper database = new DataBaseHelper();
		
		// Step #1. 쿼리에서 삭제
		database.deleteSectionListItem(BaseScreen.getUserID(), "mltests", lectureItem.CrsCode, secItem.SecNo);
		
		// Step #2. 파일 삭제
		String lecturePath = PathHelper.getLecturesDirectory(lectureItem.CrsCode, secItem.SecNo);
		return IOHelper.deleteRecursive(new File(lecturePath));
	}
	
	/**
	 * Copies fields from each fetched lecture onto the first main item with the same CrsCode.
	 * processed counts matches and ends the outer scan once every main item could have been
	 * matched; with 3 main items and 10 lectures, scanning stops right after the third match.
	 */
	public static void updateMainLectures(ArrayList<MainLectureItem> mainLectures, ArrayList<LectureListItem> lectures) {
		int processed = 0;

		for (LectureListItem lecture : lectures) {
			if (processed >= mainLectures.size()) {
				break;
			}
			
			for (MainLectureItem mainLecture : mainLectures) {
				if (mainLecture.CrsCode.equals(lecture.CrsCode)) {
					mainLecture.Subject = lecture.Subject;
					mainLecture.LastStudyTime = lecture.LastStudyTime;
					mainLecture.NumOfStudiedCourse = lecture.NumOfStudiedCourse;
					mainLecture.NumOfCourse = lecture.NumOfCourse;
					mainLecture.CourseTime = lecture.CourseTime;
					mainLecture.ProfImageUrl = lecture.ProfImageUrl;
					// The limit time only ever grows: a local value of 30 and a fetched value of
					// 20 keeps 30.
					mainLecture.CrsLimitTime = Math.max(mainLecture.CrsLimitTime, lecture.CrsLimitTime);
					
					processed++;
					break;
				}
			}
		}
	}
	
	/**
	 * Loads the user's lectures for the given type, adding the "mltests" argument when includeFree
	 * is set, and overwrites display fields from the matching fetched entry. Nothing is written
	 * back, and unmatched local entries are returned unchanged.
	 */
	public static ArrayList<LectureListItem> softUpdateLocalLectures(int lectureType, ArrayList<LectureListItem> lectureList, boolean includeFree) {
		// 데이터 베이스
		DataBaseHelper database = new DataBaseHelper();
		
		// 필요한 리스트 불러오기
		ArrayList<LectureListItem> localLectures;
		if (includeFree) {
			localLectures = database.getLectureList(BaseScreen.getUserID(lectureType), "mltests");
		} else {
			localLectures = database.getLectureList(BaseScreen.getUserID(lectureType));
		}
		// Closing here is possible because the loop below touches only the objects in memory.
		database.close();
		
		for (LectureListItem localLecture : localLectures) {
			for (LectureListItem lecture : lectureList) {
				// 로컬 데이터에 대응되는 최신 데이터 존재할 때
				if (lecture.CrsCode.equals(localLecture.CrsCode)) {
					localLecture.Subject = lecture.Subject;
					localLecture.LastStudyTime = lecture.LastStudyTime;
					localLecture.NumOfStudiedCourse = lecture.NumOfStudiedCourse;
					localLecture.NumOfCourse = lecture.NumOfCourse;
					localLecture.CourseTime = lecture.CourseTime;
					localLecture.ProfImageUrl = lecture.ProfImageUrl;
					localLecture.CrsLimitTime = Math.max(localLecture.CrsLimitTime, lecture.CrsLimitTime);
					break;
				}
			}
		}
		
		return localLectures;
	}
	
	public static ArrayList<LectureListItem> hardUpdateLocalLectures(int lectureType, ArrayList<LectureListItem> lectureList, boolean includeFree) {
		// 필요한 리스트 불러오기
		Date dtToday = VideoPlayerHelper.getTodayDate();
		
		DataBaseHelper database = new DataBaseHelper();
		ArrayList<LectureListItem> localLectures;
		if (includeFree) {
			localLectures = database.getLectureList(BaseScreen.getUserID(lectureType), "mltests");
		} else {
			localLectures = database.getLectureList(BaseScreen.getUserID(lectureType));
		}
		
		// Runs backwards because a deletion removes the element at the current index, which shifts
		// only the later elements, and those have already been visited.
		for (int localLectureIndex = localLectures.size() - 1; localLectureIndex >= 0; localLectureIndex--) {
			boolean notFoundInMyCrs = true;
			LectureListItem localLecture = localLectures.get(localLectureIndex);
			boolean hasFree = false;
			boolean hasPaid = false;
			
			for (LectureListItem lecture : lectureList) {
				// These flags are read only when no match was found, and in that case the inner
				// loop has scanned the whole fetched list, so they describe every fetched entry.
				hasFree |= lecture.LectureType == 0;
				hasPaid |= lecture.LectureType == 1;
				
				// 로컬 데이터에 대응되는 최신 데이터 존재할 때
				if (lecture.CrsCode.equals(localLecture.CrsCode)) {
					notFoundInMyCrs = false;
				
					// Step #1.1. 만료 기한 검사, 만료되었다면 삭제
					Date dtExpire = VideoPlayerHelper.getExpireDate(localLecture.CrsTerm);
					// A null expiry date means the entry never expires. An expired match is
					// deleted instead of updated.
					if (dtExpire != null && dtToday.getTime() > dtExpire.getTime()) {
						deleteLocalLecture(database, localLectures, localLecture, localLectureIndex);
						break;
					}
					
					// Step #1.2. 없다면 갱신 처리
					localLecture.Subject = lecture.Subject;
					localLecture.LastStudyTime = lecture.LastStudyTime;
					localLecture.NumOfStudiedCourse = lecture.NumOfStudiedCourse;
					localLecture.NumOfCourse = lecture.NumOfCourse;
					localLecture.CourseTime = lecture.CourseTime;
					localLecture.ProfImageUrl = lecture.ProfImageUrl;
					localLecture.CrsLimitTime = Math.max(localLecture.CrsLimitTime, lecture.CrsLimitTime);

					// 과목 데이터 쿼리에 반영
					database.updateLectureListItem(BaseScreen.getUserID(localLecture.LectureType), localLecture);
					break;
				}
			}
			
			// Step #2. 과목 리스트에서 전송받지 못한 과목이라면, 삭제
			if(notFoundInMyCrs)
			{
				// && binds tighter than ||, so an unmatched entry is dropped only if the fetched
				// list has some entry of its type. If the list holds only type 1 entries, an
				// unmatched type 0 entry is kept, and an empty list drops nothing.
				if (hasPaid && localLecture.LectureType == 1 || hasFree && localLecture.LectureType == 0) {
					deleteLocalLecture(database, localLectures, localLecture, localLectureIndex);
				}
			}
		}
		
		// Step #3. 해당 리스트 반환
		database.close();
		return localLectures;
	}
	
	/**
	 * The course directory and its section rows are removed only when section rows exist, and the
	 * rows are deleted only if the directory delete succeeded. The list entry is removed in every
	 * case, so the caller's backward index stays aligned.
	 */
	private static void deleteLocalLecture(DataBaseHelper database, ArrayList<LectureListItem> localLectures, LectureListItem localLecture, int localLectureIndex) {
		// 과목 강의 리스트 가져오기
		ArrayList<SectionListItem> localDetailItemArray = database.getSectionList(BaseScreen.getUserID(), "mltests", localLecture.CrsCode);
		if (localDetailItemArray.size() > 0) {
			String crsPath = PathHelper.getCourseDirectory(localLecture.CrsCode);
			if (IOHelper.deleteRecursive(new File(crsPath))) {
				// 쿼리에서 해당 과목 정보 삭제
				database.deleteSectionList(BaseScreen.getUserID(), "mltests", localLecture.CrsCode);
			}
		}

		// 리스트에서 삭제
		localLectures.remove(localLectureIndex);
	}
}

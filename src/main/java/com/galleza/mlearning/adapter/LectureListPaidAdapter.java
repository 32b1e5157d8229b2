/*
 * Filters the paid lecture list shown by the parent LectureListAdapter. initFilters scans all
 * lectures in mLectureListItemAllArray to build sorted subject and lecture-type choices and a
 * professor set per subject, then setFilter refills lectureList with lectures that pass the
 * visibility, subject, professor and lecture-type predicates. Separate calls replace lectureList
 * with only hidden or only favorite lectures. The three choice predicates hold the current filter
 * values as state, so clear, setFilter and initFilters all change what the next filtering returns.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureFilter;
import com.galleza.data.LectureListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.activity.LectureListFragment;
import com.galleza.mlearning.helper.CollectionFilter;
import com.galleza.mlearning.helper.CollectionFilter.Predicate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LectureListPaidAdapter extends LectureListAdapter {
	private ArrayList<String> mFilterSubjects;
	private Map<String, Set<String>> mFilterProfessors = new HashMap<String, Set<String>>();
	private ArrayList<String> mFilterLectureTypes;
	private LectureFilter mFilter;
	
	/**
	 * Predicates applied together by setFilter; the hidden and favorite predicates are kept out of
	 * this list and used on their own.
	 */
	private final List<Predicate<LectureListItem>> predicates = new ArrayList<Predicate<LectureListItem>>(3);
	
	private final FilterHiddenPredicate predicateHidden;
	private final FilterFavoritePredicate predicateFavorite;
	private final FilterSubjectPredicate predicateSubject;
	private final FilterProfessorPredicate predicateProfessor;
	private final FilterLectureTypePredicate predicateLectureType;
	
	public LectureListPaidAdapter(Activity activity, LectureListFragment fragment, int lectureType, ArrayList<LectureListItem> lectureList, LectureFilter filter, ImageLoader imageLoader, ViewDimension dimension) {
		super(activity, fragment, lectureType, lectureList, imageLoader, dimension);

		this.mFilter = filter;
		
		predicateHidden = new FilterHiddenPredicate();
		predicateFavorite = new FilterFavoritePredicate();
		predicateSubject = new FilterSubjectPredicate();
		predicateProfessor = new FilterProfessorPredicate();
		predicateLectureType = new FilterLectureTypePredicate();
		
		// Because the visibility predicate is in this list, lectures flagged hidden are left out
		// of every setFilter result.
		predicates.add(new FilterVisiblePredicate());
		predicates.add(predicateSubject);
		predicates.add(predicateProfessor);
		predicates.add(predicateLectureType);
	}

	@Override
	public void initFilters() {
		// clear also resets the three choice predicates to the default before the scan.
		clear();
		
		Set<String> filterSubjects = new HashSet<String>();
        mFilterProfessors.clear();
        // The FILTER_DEFAULT key holds every professor across all subjects, and each subject key
        // holds only that subject's professors. Example: lectures (Math, profA) and (Art, profB)
        // give DEFAULT -> {profA, profB}, Math -> {profA}, Art -> {profB}.
        mFilterProfessors.put(Const.LECTURES.FILTER_DEFAULT, new HashSet<String>());
        Set<String> filterLectureTypes = new HashSet<String>();
        
        for (LectureListItem i : mLectureListItemAllArray) {
			// 과목
			filterSubjects.add(i.Subject);
			
			// 교수
			Set<String> set = mFilterProfessors.get(Const.LECTURES.FILTER_DEFAULT);
			set.add(i.ProfName);
			
			if (!mFilterProfessors.containsKey(i.Subject)) {
				mFilterProfessors.put(i.Subject, new HashSet<String>());
			}
			
			set = mFilterProfessors.get(i.Subject);
			set.add(i.ProfName);
			
			// 수강유형
			filterLectureTypes.add(i.CrsTypeName);
		}
        
		mFilterSubjects = getSortedFilters(filterSubjects);
		mFilterLectureTypes = getSortedFilters(filterLectureTypes);
        
        // The stored filter is applied again to the rebuilt data; its values are not checked
        // against the new choices here, which is what validateFilter does.
        setFilter(mFilter);
	}
	
	/**
	 * Sorts the set and puts FILTER_DEFAULT at index 0, so index 0 always means no filtering. A
	 * null or empty set yields a list holding only FILTER_DEFAULT. Example: {Math, Art} ->
	 * [FILTER_DEFAULT, Art, Math].
	 */
	private ArrayList<String> getSortedFilters(Set<String> set) {
		ArrayList<String> list = set != null && set.size() > 0 ? new ArrayList<String>(set) : new ArrayList<String>();
		Collections.sort(list);
		
		list.add(0, Const.LECTURES.FILTER_DEFAULT);
		
		return list;
	}

	public String[] getSubjectFilters() {
		return mFilterSubjects.size() > 0 ? mFilterSubjects.toArray(new String[mFilterSubjects.size()]) : new String[0];
	}

	public String[] getProfessorFilters() {
		return getProfessorFilters(mFilter.getSubject());
	}

	/**
	 * Before initFilters the map is empty and this returns an empty array. A subject with no entry
	 * gives a null set, which becomes just [FILTER_DEFAULT]. The FILTER_DEFAULT subject lists all
	 * professors.
	 */
	public String[] getProfessorFilters(String subject) {
		String[] a;
		
		if (mFilterProfessors.size() > 0) {
			Set<String> set = mFilterProfessors.get(subject);
			ArrayList<String> list = getSortedFilters(set);
			a = list.toArray(new String[list.size()]);
		} else {
			a = new String[0];
		}
		
		return a;
	}

	public String[] getLectureTypeFilters() {
		return mFilterLectureTypes.size() > 0 ? mFilterLectureTypes.toArray(new String[mFilterLectureTypes.size()]) : new String[0];
	}
	
	public ArrayList<LectureListItem> getFavoriteVisibleLectures() {
		return (ArrayList<LectureListItem>)CollectionFilter.filter(mLectureListItemAllArray, predicateFavorite);
	}

	public ArrayList<LectureListItem> getAllHiddenLectures() {
		return (ArrayList<LectureListItem>)CollectionFilter.filter(mLectureListItemAllArray, predicateHidden);
	}

	/**
	 * Replaces the displayed list with favorite lectures taken from all lectures and reports
	 * whether any were found; the choice predicates play no part.
	 */
	public boolean setFavoriteVisibleFilter() {
		lectureList.clear();

		ArrayList<LectureListItem> lectures = getFavoriteVisibleLectures();
		lectureList.addAll(lectures);
		
		return lectureList.size() > 0;
	}
	
	public boolean setHiddenFilter() {
		lectureList.clear();

		ArrayList<LectureListItem> lectures = getAllHiddenLectures();
		lectureList.addAll(lectures);

		return lectureList.size() > 0;
	}
	
	/**
	 * Resets each value missing from the current choices to FILTER_DEFAULT with index 0, which is
	 * its slot in the sorted lists. The professor is checked against all professors, not only
	 * those of the chosen subject. The given filter is changed in place and returned.
	 */
	public LectureFilter validateFilter(LectureFilter filter) {
		// 과목
		if (!mFilterSubjects.contains(filter.getSubject())) {
			filter.setSubject(Const.LECTURES.FILTER_DEFAULT, 0);
		}
		
		// 교수
		Set<String> set = mFilterProfessors.get(Const.LECTURES.FILTER_DEFAULT);
		if (!set.contains(filter.getProfessor())) {
			filter.setProfessor(Const.LECTURES.FILTER_DEFAULT, 0);
		}
		
		// 수강유형
		if (!mFilterLectureTypes.contains(filter.getLectureType())) {
			filter.setLectureType(Const.LECTURES.FILTER_DEFAULT, 0);
		}
		
		return filter;
	}

	public void setFilter(LectureFilter filter) {
		lectureList.clear();

		predicateSubject.setSubject(filter.getSubject());
		predicateProfessor.setProfessor(filter.getProfessor());
		predicateLectureType.setLectureType(filter.getLectureType());

        ArrayList<LectureListItem> lectures = (ArrayList<LectureListItem>)CollectionFilter.filterAND(mLectureListItemAllArray, predicates);
		lectureList.addAll(lectures);

		// Saved so that getProfessorFilters() and a later initFilters use this filter.
		mFilter = filter;
	}
	
	/**
	 * Returns the index the lecture had in lectureList before removal, or -1 if it was not there;
	 * indexOf and remove both match by equals.
	 */
	public int removeItem(LectureListItem lecture) {
		int position = lectureList.indexOf(lecture);
		
		if (!lectureList.remove(lecture)) {
			position = -1;
		}
		
		return position;
	}

	@Override
	public void clear() {
		// The predicates are reset after super.clear, so later filtering lets any subject,
		// professor and type through.
		super.clear();
		
		predicateSubject.setSubject(Const.LECTURES.FILTER_DEFAULT);
		predicateProfessor.setProfessor(Const.LECTURES.FILTER_DEFAULT);
		predicateLectureType.setLectureType(Const.LECTURES.FILTER_DEFAULT);
	}

	private class FilterVisiblePredicate implements Predicate<LectureListItem> {
		@Override
		public boolean apply(LectureListItem lecture) {
			// Reads the per-lecture hidden flag from PreferenceHelper, keyed by CrsCode and
			// OpenCrsCode, on every call, so a changed flag takes effect on the next filtering.
			return !PreferenceHelper.Lectures.getHidden(lecture.CrsCode, lecture.OpenCrsCode);
		}
	}
	
	private class FilterHiddenPredicate implements Predicate<LectureListItem> {
		@Override
		public boolean apply(LectureListItem lecture) {
			return PreferenceHelper.Lectures.getHidden(lecture.CrsCode, lecture.OpenCrsCode);
		}
	}
	
	private class FilterFavoritePredicate implements Predicate<LectureListItem> {
		@Override
		public boolean apply(LectureListItem lecture) {
			return PreferenceHelper.Lectures.getFavorite(lecture.CrsCode, lecture.OpenCrsCode);
		}
	}
	
	private class FilterSubjectPredicate implements Predicate<LectureListItem> {
		private String _subject = Const.LECTURES.FILTER_DEFAULT;
		/**
		 * _isDefault lets apply skip the comparison when no subject is chosen. It starts false
		 * although _subject starts at the default, so before the first setSubject call only
		 * lectures whose Subject equals FILTER_DEFAULT pass; initFilters makes that call through
		 * clear.
		 */
		private boolean _isDefault;

		public void setSubject(String subject) {
			_subject = subject;
			_isDefault = subject.equals(Const.LECTURES.FILTER_DEFAULT);
		}
		
		@Override
		public boolean apply(LectureListItem lecture) {
			return _isDefault || _subject.equals(lecture.Subject);
		}
	}
	
	/**
	 * Same scheme as the subject predicate, but it matches on ProfName.
	 */
	private class FilterProfessorPredicate implements Predicate<LectureListItem> {
		private String _professor = Const.LECTURES.FILTER_DEFAULT;
		private boolean _isDefault;

		@Override
		public boolean apply(LectureListItem lecture) {
			return _isDefault || _professor.equals(lecture.ProfName);
		}
		
		public void setProfessor(String professor) {
			_professor = professor;
			_isDefault = professor.equals(Const.LECTURES.FILTER_DEFAULT);
		}
	}
	
	/**
	 * Same scheme as the subject predicate, but it matches on CrsTypeName.
	 */
	private class FilterLectureTypePredicate implements Predicate<LectureListItem> {
		private String _lectureType = Const.LECTURES.FILTER_DEFAULT;
		private boolean _isDefault;

		@Override
		public boolean apply(LectureListItem lecture) {
			return _isDefault || _lectureType.equals(lecture.CrsTypeName);
		}
		
		public void setLectureType(String lectureType) {
			_lectureType = lectureType;
			_isDefault = lectureType.equals(Const.LECTURES.FILTER_DEFAULT);
		}
	}
}

/*
 * Backs an ExpandableListView of questions and answers: a group comes from the questions list by
 * position, and its one child is looked up in the answers map by that question's text. Group rows
 * are plain TextViews and child rows JustifiedTextViews; both reuse convertView when one is given
 * and then only change the text. Ids are positions, declared as not stable.
 */
package com.renrenia.jyotish.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * One group per question, its answer as the only child. The question rows use textSize (pixels) as
 * their text size; the answers are JustifiedTextViews given textSize, lineHeight, wordSpace and
 * lineSpace.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<String> questions;
	/**
	 * Keyed by the question text: a question missing from the map gives a null child, and
	 * duplicate questions share one answer.
	 */
	private final Map<String, String> answers;
	private final float textSize;
	private final float lineHeight;
	private final float wordSpace;
	private final float lineSpace;

	public ExpandableListAdapter(Context context, List<String> questions,
			Map<String, String> answers, float textSize, float lineHeight, float wordSpace, float lineSpace) {
		this.context = context;
		this.questions = questions;
		this.answers = answers;
		this.textSize = textSize;
		this.lineHeight = lineHeight;
		this.wordSpace = wordSpace;
		this.lineSpace = lineSpace;
	}

	@Override
	public int getGroupCount() {
		return questions.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, so childPosition is always 0 in the calls below.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return questions.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return answers.get(getGroup(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Since childPosition is always 0, every child id is 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// A recycled row keeps the size and padding from when it was created, so those are set
		// only for a new row.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			// COMPLEX_UNIT_PX makes textSize raw pixels, not scaled sp.
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			row.setPadding(20, 10, 100, 10);
		}
		row.setText(getGroup(groupPosition));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		JustifiedTextView row = (JustifiedTextView) convertView;
		if (row == null) {
			row = new JustifiedTextView(context, getChild(groupPosition, childPosition), textSize,
					lineHeight, wordSpace, lineSpace);
			row.setPadding(20, 0, 20, 10);
		} else {
			// A recycled answer row only gets new text; its size and spacing stay those it was
			// built with, which are the same for every row.
			row.setText(getChild(groupPosition, childPosition));
		}
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers are shown only, never selectable.
		return false;
	}
}

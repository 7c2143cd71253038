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
 * One group per question, its answer as the only child. The question rows use size (pixels) as
 * their text size; the answers are JustifiedTextViews given size, space1, space2 and spacing.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<String> questions;
	private final Map<String, String> answers;
	private final float size;
	private final float space1;
	private final float space2;
	private final float spacing;

	public ExpandableListAdapter(Context context, List<String> questions,
			Map<String, String> answers, float size, float space1, float space2, float spacing) {
		this.context = context;
		this.questions = questions;
		this.answers = answers;
		this.size = size;
		this.space1 = space1;
		this.space2 = space2;
		this.spacing = spacing;
	}

	@Override
	public int getGroupCount() {
		return questions.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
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
			row = new JustifiedTextView(context, getChild(groupPosition, childPosition), size,
					space1, space2, spacing);
			row.setPadding(20, 0, 20, 10);
		} else {
			row.setText(getChild(groupPosition, childPosition));
		}
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

/*
 * Two-level list adapter: each TreeNode becomes a group row showing its parent value, and each of
 * its JSON children becomes a child row showing the region name and the count. A new TextView of
 * the same fixed height is built for every row on each call; convertView is never reused. Callers
 * supply nodes through updateTreeNode, or by editing the list from getTreeNode. Neither path
 * notifies the list view.
 */
package cn.lantaria.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.lantaria.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 趟数报表：车辆编号为父节点，到达区域和趟数为子节点
 */
public class TangshuViewAdapter extends BaseExpandableListAdapter {
	private final int rowHeight;
	private final Context context;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	/**
	 * parent is rendered with String.valueOf, so any object works and null shows as "null".
	 */
	public static class TreeNode {
		public Object parent;
		public List<JSONObject> childs = new ArrayList<JSONObject>();
	}

	public TangshuViewAdapter(int rowHeightDp, Context context) {
		this.context = context;
		// Converted from dp once, so every group and child row shares the same pixel height.
		this.rowHeight = Utils.dip2px(context, rowHeightDp);
	}

	public List<TreeNode> getTreeNode() {
		return treeNodes;
	}

	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged.
	 */
	public void updateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textView(String.valueOf(getGroup(groupPosition)), 10);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		JSONObject json = (JSONObject) getChild(groupPosition, childPosition);
		// For example, {"regionname":"A","count":3} renders as "A    3". optString turns a missing
		// key into an empty string rather than throwing.
		return textView(json.optString("regionname") + "    " + json.optString("count"), 30);
	}

	private TextView textView(String text, int paddingLeftDp) {
		TextView tv = new TextView(context);
		// AbsListView.LayoutParams is used because these views are placed directly as rows of the
		// expandable list.
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(Utils.dip2px(context, paddingLeftDp), 0, 0, 0);
		tv.setText(text);
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

/*
 * An abstract list fragment that inflates a shared list layout, links its list to an empty-state
 * view and routes row taps to an overridable hook. onViewCreated looks up both views, so
 * subclasses must call setListAdapter and setEmptyText only after it has run, or those methods hit
 * null fields.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.hi.qr.R;

public abstract class BaseListFragment extends Fragment implements AdapterView.OnItemClickListener {

	/*列表控件*/
	private ListView listView;

	/*空页面显示控件*/
	private EmptyView emptyView;

	/*列表适配器*/
	private ListAdapter adapter;

	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the root of the layout are not applied
		// from the container.
		return inflater.inflate(R.layout.frg_list_fragment, null);
	}

	/**
	 * 列表点击事件响应
	 * @param parent 列表
	 * @param position 点击位置
	 * @param view 列表每个项
	 * @param id 列表每项id
	 */
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Hands subclasses the fragment's own ListView field instead of the generic parent
		// argument.
		onListItemClick(listView, view, position, id);
	}

	/**
	 * Empty by default; subclasses override it to act on a tapped row.
	 */
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {

	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.list);
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		// From here the list hides itself and shows the empty view whenever its adapter reports no
		// items.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
	}

	protected void setEmptyText(final CharSequence text) {
		// text must be non-null, since it is turned into a String before reaching the empty view.
		emptyView.setText(text.toString());
	}

	protected void setListAdapter(final ListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(this.adapter);
	}
}

/*
 * Builds the author page in code. setRootView creates a title bar, a hidden failure layout and a
 * list, and stores their ids in a map that it sets as the root's tag; initWidget later finds the
 * views through that map. initData reads the author's guid, icon, name and description from intent
 * extras, and initWidget uses them for the title and the list header, so initData has to run
 * first. loadPackages asks EmojiPackage.findByAuthor for the author's packages, then on the UI
 * thread either replaces the adapter's list or shows the failure layout, whose reload button hides
 * it and tries again.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The author page: the author's icon, name and description from the launching intent, and the
 * author's packages from the store; a package opens its detail page.
 */
public class AuthorDetail extends KJActivity {

	private View rootView;
	private String authorGuid;
	private String authorIcon;
	private String authorName;
	private String authorDescription;
	private ListView packageList;
	private FailedLoadLayout failedLoadLayout;
	private final List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
	private ArrayAdapter<EmojiPackage> adapter;

	@Override
	public void setRootView() {
		// The ids map is kept as the root's tag, so initWidget can find views by key instead of by
		// the raw numbers.
		Map<String, Integer> ids = new HashMap<String, Integer>();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		View title = LayoutFactory.createTitleBar(this);
		title.setId(1100);
		ids.put("author_title", 1100);
		root.addView(title);

		FailedLoadLayout failed = new FailedLoadLayout(this);
		failed.setId(1101);
		ids.put("author_failedLoadLayout", 1101);
		// Starts hidden, and only a failed load shows it.
		failed.setVisibility(View.GONE);
		root.addView(failed, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ListView list = new ListView(this);
		list.setId(1102);
		ids.put("author_packages", 1102);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		root.setTag(ids);
		rootView = root;
		setContentView(rootView);
	}

	@Override
	public void initData() {
		super.initData();
		authorGuid = getIntent().getStringExtra("author_guid");
		authorIcon = getIntent().getStringExtra("author_icon");
		authorName = getIntent().getStringExtra("author_name");
		authorDescription = getIntent().getStringExtra("author_description");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		Map<String, Integer> ids = (Map<String, Integer>) rootView.getTag();
		// The title bar carries its own id map as a tag, with title_leftbtn and title_tev as keys.
		Map<String, Integer> titleIds = (Map<String, Integer>) findViewById(ids.get("author_title")).getTag();
		View backButton = rootView.findViewById(titleIds.get("title_leftbtn"));
		backButton.setClickable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) rootView.findViewById(titleIds.get("title_tev"))).setText(authorName);

		packageList = (ListView) rootView.findViewById(ids.get("author_packages"));
		// The header cannot be selected and shifts list positions by one; the click handler
		// therefore asks the parent for the item, which takes the header into account.
		packageList.addHeaderView(createAuthorHeader(), null, false);
		// The adapter wraps the packages list itself, so changing that list and calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<EmojiPackage>(this, android.R.layout.simple_list_item_1, packages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getName());
				return view;
			}
		};
		packageList.setAdapter(adapter);
		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmojiPackage emojiPackage = (EmojiPackage) parent.getItemAtPosition(position);
				Intent intent = new Intent(AuthorDetail.this, EmojiPackageDetail.class);
				Bundle bundle = new Bundle();
				// The package is passed as a Serializable under the key "EmojiPackages" for
				// EmojiPackageDetail.
				bundle.putSerializable("EmojiPackages", emojiPackage);
				intent.putExtras(bundle);
				showActivity(AuthorDetail.this, intent);
			}
		});

		failedLoadLayout = (FailedLoadLayout) rootView.findViewById(ids.get("author_failedLoadLayout"));
		failedLoadLayout.reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure layout is hidden before retrying, so it reappears only if the retry
				// fails too.
				failedLoadLayout.setVisibility(View.GONE);
				loadPackages();
			}
		});
		loadPackages();
	}

	private View createAuthorHeader() {
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		int padding = DensityUtils.dip2px(this, 14);
		header.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(this);
		header.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dip2px(this, 60), DensityUtils.dip2px(this, 60)));
		// Glide is skipped for a null or empty icon, which leaves the image empty.
		if (!TextUtils.isEmpty(authorIcon)) {
			Glide.with(this).load(authorIcon).into(icon);
		}

		TextView name = new TextView(this);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		name.setTextColor(0xff303030);
		name.setText(authorName);
		header.addView(name);

		TextView description = new TextView(this);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		description.setTextColor(0xffbcbcbc);
		description.setText(authorDescription);
		header.addView(description);
		return header;
	}

	private void loadPackages() {
		EmojiPackage.findByAuthor(authorGuid, new EmojiPackage.FindManyCallback() {
			@Override
			public void onSuccess(final List<EmojiPackage> emojiPackages) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing first means a reload replaces the rows instead of adding to
						// them. The change runs on the UI thread, where the adapter is used.
						packages.clear();
						packages.addAll(emojiPackages);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFailure(String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						failedLoadLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}
}

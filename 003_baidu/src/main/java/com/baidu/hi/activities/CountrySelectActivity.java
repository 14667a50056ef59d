/*
 * Lets the user pick a country dialling code from a list fetched through LoginLogic and sorted by
 * pinyin initial. onCreate requests the list with this activity as callback. onGotSuccess moves to
 * the UI thread, where initViews builds a name-to-code map, the sorted rows, the side letter bar
 * and the search filter. Callers launch it through one of three selectCountryCode overloads: two
 * set the static mCallback or mListener, and the Fragment overload clears both so a tapped row is
 * returned with setResult. A tap also stores the chosen code through PreferenceUtil before the
 * screen closes.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.LoginLogic.CountryListCallback;
import com.baidu.hi.utils.CharacterParser;
import com.baidu.hi.widget.sortlistview.ClearEditText;
import com.baidu.hi.widget.sortlistview.PinyinComparator;
import com.baidu.hi.widget.sortlistview.SideBar;
import com.baidu.hi.widget.sortlistview.SideBar.OnTouchingLetterChangedListener;
import com.baidu.hi.widget.sortlistview.SortAdapter;
import com.baidu.hi.widget.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 国家区号选择界面
 *
 */
public class CountrySelectActivity extends TitleBarActivity
    implements CountryListCallback {

    public interface CountrySelectCallback {
        void onSuccess(String code);
    }

    /**
     * Told the country picked, by name and code (a page asking through the bridge, for one).
     */
    public interface CountrySelectListener {
        void selectCountry(String countryName, String countryCode);
    }

    /** Like mCallback, set by the listener overload of selectCountryCode. */
    static CountrySelectListener mListener;

    /**
     * Static, so it outlives the activity; the Fragment overload clears it, so that path reports
     * through setResult.
     */
    static CountrySelectCallback mCallback;
    /**
     * Keyed by displayed name, so when two countries share a name only the later code is kept.
     */
    HashMap<String, String> mCountryCodeMap;
    /**
     * Request code the Fragment overload passes to startActivityForResult; the result intent
     * carries COUNTRY_CODE and COUNTRY_NAME.
     */
    public static final int REQUEST_CODE_COUNTRY_AREA = 101;
    public static final String COUNTRY_CODE = "country_code";
    private static final String COUNTRY_NAME = "country_name";

    private CharacterParser characterParser;
    private List<SortModel> mSourceDateList;

    private PinyinComparator pinyinComparator;


    ListView sortListView;
    SortAdapter adapter;

    /**
     * The layout is applied in onCreate with setContentView, and views are wired in initViews once
     * the list arrives, so these hooks do nothing.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(final Context context) {
    }

    @Override
    protected void initListener(final Context context) {
    }

    @Override
    protected void initParam(final Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void checkFling(int x) {
        //重写父类返回事件，不释放关闭界面
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the empty checkFling override, this keeps swipe gestures from closing the
        // screen.
        setSwipeBackEnable(false);
        setContentView(R.layout.sortlistview_country_select);
        LoginLogic.getInstance().requestCountryList(this);
    }

    /**
     * A tap reports only the code, through callback.onSuccess; mListener is cleared because
     * onItemClick checks it before mCallback.
     */
    public static void selectCountryCode(final Context context, CountrySelectCallback callback) {
        final Intent intent = new Intent(context, CountrySelectActivity.class);
        context.startActivity(intent);
        mCallback = callback;
        mListener = null;
    }

    /**
     * The listener receives both name and code and is cleared after one use, whereas mCallback
     * stays set until another overload replaces it.
     */
    public static void selectCountryCode(final Context context, CountrySelectListener listener) {
        mCallback = null;
        mListener = listener;
        context.startActivity(new Intent(context, CountrySelectActivity.class));
    }

    /**
     * With both statics cleared, onItemClick falls through to setResult, which the fragment
     * receives in onActivityResult under REQUEST_CODE_COUNTRY_AREA.
     */
    public static void selectCountryCode(final Fragment fragment) {
        final Intent intent = new Intent(fragment.getActivity(), CountrySelectActivity.class);
        mCallback = null;
        mListener = null;
        fragment.startActivityForResult(intent, REQUEST_CODE_COUNTRY_AREA);
    }

    @Override
    public void onGotSuccess(final List<CountryInfo> rG) {
        // The callback is handled with runOnUiThread because initViews touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews(rG);
            }
        });
    }

    void initViews(List<CountryInfo> rG) {
        // A null list leaves the screen without rows, a map or any listeners.
        if (rG == null) {
            return;
        }
        String[] codes = new String[rG.size()];
        String[] names = new String[rG.size()];
        for (int i = 0; i < rG.size(); i++) {
            codes[i] = String.valueOf(rG.get(i).countryCode);
            // The device locale's country picks the name language: "CN" or "TW" uses countryCh,
            // and anything else uses countryEn (for example, en_US shows English names).
            if (!getResources().getConfiguration().locale.getCountry().equals("CN")
                    && !getResources().getConfiguration().locale.getCountry().equals("TW")) {
                names[i] = rG.get(i).countryEn;
            } else {
                names[i] = rG.get(i).countryCh;
            }
        }
        mCountryCodeMap = new HashMap<>();
        // Both arrays were sized from rG, so this is rG.size().
        int length = codes.length < names.length ? codes.length : names.length;
        for (int i = 0; i < length; i ++) {
            mCountryCodeMap.put(names[i], codes[i]);
        }
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(final String s) {
                // -1 means no row has that section letter, so the list does not scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // The name is read from the adapter's row at the tapped position and the code is
                // looked up by that name. The result goes first to mListener, else to mCallback,
                // else to setResult.
                if (mCountryCodeMap != null && mCountryCodeMap.size() > 0) {
                    if (position < mCountryCodeMap.size()) {
                        String countryName = ((SortModel)adapter.getItem(position)).getName();
                        PreferenceUtil.setCountryCode(mCountryCodeMap.get(countryName));
                        if (mListener != null) {
                            mListener.selectCountry(countryName, mCountryCodeMap.get(countryName));
                            mListener = null;
                        } else if (mCallback != null) {
                            // Unlike mListener, mCallback is not cleared here, so it can serve
                            // later launches that reuse it.
                            mCallback.onSuccess(mCountryCodeMap.get(countryName));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(COUNTRY_CODE, mCountryCodeMap.get(countryName));
                            intent.putExtra(COUNTRY_NAME, countryName);
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                    }
                }
            }
        });
        // Rows must be sorted by the same comparator before reaching the adapter, because the side
        // bar jumps by section letter through getPositionForSection.
        mSourceDateList = filledData(names);
        Collections.sort(mSourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, mSourceDateList, mCountryCodeMap);
        sortListView.setAdapter(adapter);
        ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    /**
     * Converts each name to pinyin and uses its uppercased first character as the section letter,
     * or "#" when that character is not A to Z. For example, a pinyin starting with "z" gives "Z",
     * and one starting with a digit gives "#".
     */
    private List<SortModel> filledData(final String[] date) {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            String pinyin = characterParser.toPinyin(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetter(sortString.toUpperCase());
            } else {
                sortModel.setLetter("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * An empty filter shows the full source list. Otherwise a row matches when its lowercased name
     * contains the lowercased filter or the pinyin of that name starts with it; for example, "chi"
     * matches "China" by substring.
     */
    void filterData(final String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mSourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : mSourceDateList) {
                String name = sortModel.getName().toLowerCase(Locale.getDefault());
                if (name.contains(filterStr.toLowerCase(Locale.getDefault())) ||
                        characterParser.toPinyin(name)
                                .startsWith(filterStr.toLowerCase(Locale.getDefault()))) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // When the filter is empty, filterDateList is mSourceDateList itself, so this sorts the
        // source list in place.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateList(filterDateList);
    }
}

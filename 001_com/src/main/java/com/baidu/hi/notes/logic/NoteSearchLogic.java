/*
 * Runs note searches against the local database and a server endpoint, posting each batch of
 * results as a NoteSearchResultOttoEvent on the application bus. startSearch clears all state,
 * stores the keyword and asks the server for page 1; loadMore then scans the next local pages and
 * asks the server for the next page. Every server response and every local match is checked
 * against the stored keyword, so results for a replaced or cleared keyword are not posted. Local
 * titles are matched through MatchUtil and local content by substring search, while server results
 * carry <em> tags that are turned into highlight ranges. The keyword, local page counter, last
 * server page, id seed and server-only note map are shared between these paths and cleared
 * together by reset.
 */
package com.baidu.hi.notes.logic;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.email.R;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NoteSearchResult;
import com.baidu.hi.notes.bean.NotesSearchResponseEntity;
import com.baidu.hi.notes.otto.NoteSearchResultOttoEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MatchUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.mail.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NoteSearchLogic {
    private static final String TAG = "NoteSearchLogic";

    private static NoteSearchLogic instance;

    /**
     * One fixed color used for every title and content highlight span.
     */
    private final int highlightColor = Color.parseColor("#007aff");

    /**
     * Current search keyword; set and read under this object's lock by setKeyword and getKeyword,
     * but compared directly by the background local scan. It is null after reset, which is what
     * stops a running scan.
     */
    String searchKeyword;

    /**
     * Index of the next database page to read; post-incremented on each read and set back to 0 by
     * reset.
     */
    int localPage = 0;

    /**
     * Data of the last successful server page; null until the first reply. buildSearchUrl and
     * hasMoreNet read it.
     */
    NotesSearchResponseEntity.Data searchData;

    /**
     * 本地数据是否已经穷尽
     */
    boolean localExhausted;

    /**
     * Ids for notes found only on the server are taken by pre-increment, so the first one after a
     * reset is 10000001.
     */
    private int localIdSeed = 10000000;

    /**
     * Notes found only on the server in the current search, by the id handed to them, so a picked
     * result can still be opened; cleared by reset().
     */
    private final Map<Integer, NoteDetailsEntity> netOnlyNotes = new ConcurrentHashMap<>();

    private NoteSearchLogic() {
    }

    /**
     * Offline, it posts a searchWay 2 event with code 2 and sends no request. Otherwise the reply
     * is parsed, and either a result event or an error event is posted.
     */
    private void searchNet(Context context, final String keyword) {

        LogUtil.d(TAG, "Note::searchNet words：" + keyword);

        if (!NetworkUtil2.isConnected()) {
            NoteSearchResultOttoEvent event = new NoteSearchResultOttoEvent();
            event.setKeyWords(keyword);
            event.setSearchWay(2);
            event.setCode(2);
            HiApplication.getInstance().postEvent(event);
            return;
        }
        HttpClientMgr.getInstance().request(buildSearchUrl(keyword), null, new MessageListener() {
            @Override
            public void receive(String content) {
                LogUtil.e(TAG, "Note::searchNet onSuccess:" + keyword);

                // Drops replies for a keyword that is no longer current; after stopSearch the
                // stored keyword is null, so equals is false and nothing is posted.
                if (!keyword.equals(getKeyword())) {
                    return;
                }

                if (TextUtils.isEmpty(content)) {
                    // An empty body is reported through fail with 499, which fail maps to code 2.
                    fail(499, null);
                    return;
                }
                try {
                    NotesSearchResponseEntity searchResponseEntity = JSONObject.parseObject(
                            content, NotesSearchResponseEntity.class);
                    if (searchResponseEntity.getCode() == 0
                            && searchResponseEntity.getData() != null) {
                        // Stored before building the event so the next buildSearchUrl asks for
                        // page + 1 and hasMoreNet uses the new totals.
                        searchData = searchResponseEntity.getData();
                        List<NoteDetailsEntity> details = searchData.getItems();

                        NoteSearchResultOttoEvent event = new NoteSearchResultOttoEvent();
                        event.setCode(0);
                        event.setKeyWords(keyword);
                        event.setSearchWay(2);
                        event.setNoteSearchResultEntitys(processNetResults(details));

                        HiApplication.getInstance().postEvent(event);
                    } else {
                        // A nonzero server code, or code 0 without data, goes through fail and
                        // becomes event code 3.
                        fail(searchResponseEntity.getCode(), null);
                    }

                } catch (Exception e) {
                    // Any exception while parsing or processing the reply becomes 498, and so
                    // event code 3.
                    fail(498, null);
                }
            }

            @Override
            public void fail(int statusCode, String errorMessage) {
                LogUtil.e(TAG, "Note::searchNet onFailure:" + statusCode);

                NoteSearchResultOttoEvent event = new NoteSearchResultOttoEvent();
                event.setKeyWords(keyword);
                event.setSearchWay(2);
                // 2.无网络, 3.网络错误
                if (statusCode == 499) {
                    event.setCode(2);
                } else {
                    event.setCode(3);
                }
                HiApplication.getInstance().postEvent(event);

                // A toast is shown for every failure path that goes through fail, but not for the
                // offline case handled before the request.
                ToastUtil.showToast(R.string.note_search_fail);
            }
        });
    }

    /**
     * Created on first call and kept for the process lifetime.
     */
    public static NoteSearchLogic getInstance() {
        if (instance == null) {
            instance = new NoteSearchLogic();
        }
        return instance;
    }

    /**
     * Returns false until a server page has been received.
     */
    private boolean hasMoreNet() {
        // Compares rows*page against total; for example rows 30, page 1, total 50 gives
        // 30 < 50, so more pages exist.
        if (searchData != null && searchData.getRows() * searchData.getPage()
                < searchData.getTotal()) {
            return true;
        }
        return false;
    }

    private boolean isLocalExhausted() {
        return localExhausted;
    }

    /**
     * Sorts the ranges by start and wraps the title in one foreground-color span per range. Ranges
     * must lie inside the title, or setSpan throws. Does nothing for a null result or one without
     * title ranges.
     */
    private void highlightTitle(NoteSearchResult noteSearchResult, String title) {
        if (noteSearchResult == null
                || noteSearchResult.getTitleHighlights().isEmpty()) {
            return;
        }
        Collections.sort(noteSearchResult.getTitleHighlights(),
                new Comparator<NoteSearchResult.HighlightRange>() {
                    @Override
                    public int compare(NoteSearchResult.HighlightRange lhs,
                            NoteSearchResult.HighlightRange rhs) {
                        return ToastUtil.compare(lhs.getStart(), rhs.getStart());
                    }
                });
        SpannableStringBuilder spannable = new SpannableStringBuilder(title);
        for (NoteSearchResult.HighlightRange range : noteSearchResult
                .getTitleHighlights()) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor),
                    range.getStart(), range.getEnd(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        noteSearchResult.setTitleSpannable(spannable);
    }

    /**
     * Turns a match byte buffer into half-open ranges. Each run of bytes equal to 2 becomes
     * [first, pastLast), and a 0 byte ends the scan. For {1,2,2,1,0} the run at 1..2 closes at pos
     * 3, giving [1,3). For {2,2} the run reaches the last byte and is closed with end len, giving
     * [0,2).
     */
    private void collectHighlightRanges(byte[] results, List<NoteSearchResult.HighlightRange> highlightRanges) {

        int len = results.length;
        int pos = 0;
        int state = 0;
        int lastPos = 0;

        while (pos < len) {

            if (state == 0 && results[pos] == 2) {
                state = 1;
                lastPos = pos;
            } else if (state != 0 && results[pos] != 2) {
                state = 0;
                // close last term, if exists
                NoteSearchResult.HighlightRange highlightRange = new NoteSearchResult.HighlightRange();
                highlightRange.setStart(lastPos);
                highlightRange.setEnd(pos);
                highlightRanges.add(highlightRange);
            } else {
                // A run that lasts to the final byte never sees a closing byte, so it is closed
                // here with pos + 1.
                if (state != 0 && pos == len - 1) {
                    NoteSearchResult.HighlightRange highlightRange = new NoteSearchResult.HighlightRange();
                    highlightRange.setStart(lastPos);
                    highlightRange.setEnd(pos + 1);
                    highlightRanges.add(highlightRange);
                }
            }
            // The 0 check comes after the state update, so a run ending on the 0 byte is still
            // closed before breaking.
            if (results[pos] == 0) {
                // end of line
                break;
            }
            ++pos;
        }
    }

    /**
     * Under the lock, it scans local pages from the current localPage and requests the next server
     * page. It does nothing once the keyword is empty or null, for example after stopSearch.
     */
    private void restartSearch(final Context context) {
        synchronized(this) {
            final String keyword = getKeyword();

            if (!TextUtils.isEmpty(keyword)) {
                searchLocal(keyword);
                searchNet(context, keyword);
            }
        }
    }

    /**
     * Sorts content ranges and, when the first match starts past index 12, keeps only 12
     * characters before it behind a "..." prefix, shifting every range by 15 - firstStart. With
     * firstStart 40 the text becomes "..." + content.substring(28), and a range [40,45) becomes
     * [15,20).
     */
    private void highlightContent(NoteSearchResult noteSearchResult) {
        if (noteSearchResult == null
                || noteSearchResult.getContentHighlights().isEmpty()) {
            return;
        }
        Collections.sort(noteSearchResult.getContentHighlights(),
                new Comparator<NoteSearchResult.HighlightRange>() {
                    @Override
                    public int compare(NoteSearchResult.HighlightRange lhs,
                            NoteSearchResult.HighlightRange rhs) {
                        return ToastUtil.compare(lhs.getStart(), rhs.getStart());
                    }
                });
        int firstStart = noteSearchResult.getContentHighlights().get(0)
                .getStart();
        if (firstStart > 12) {
            noteSearchResult.setContent("..." + noteSearchResult.getContent()
                    .substring(firstStart - 12));
            for (NoteSearchResult.HighlightRange range : noteSearchResult
                    .getContentHighlights()) {
                range.setStart(range.getStart() - firstStart + 12 + 3);
                range.setEnd(range.getEnd() - firstStart + 12 + 3);
            }
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(noteSearchResult.getContent());
        for (NoteSearchResult.HighlightRange range : noteSearchResult
                .getContentHighlights()) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor),
                    range.getStart(), range.getEnd(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        noteSearchResult.setContentSpannable(spannable);
    }

    /**
     * Records each <em>x</em> (with no '>' inside) at its position in the text with the tags
     * removed, subtracting 9 characters for each earlier tag pair. For "a<em>b</em>c<em>d</em>"
     * the matches at [1,11) and [12,22) become [1,2) and [3,4), which are b and d in "abcd".
     */
    private void collectEmRanges(final String content,
            List<NoteSearchResult.HighlightRange> highlightRanges) {
        Pattern pEm = Pattern.compile("<em>[^>]*</em>");
        Matcher mEm = pEm.matcher(content);
        int numEm = 0;
        while (mEm.find()) {
            NoteSearchResult.HighlightRange r = new NoteSearchResult.HighlightRange();
            highlightRanges.add(r);
            // START:
            int begin = mEm.start();
            begin -= numEm * 9; // 9 = len("<em></em>")

            r.setStart(begin);

            // END:
            int end = mEm.end();
            // The end also drops the current pair's own 9 tag characters, hence numEm + 1.
            end -= (numEm + 1) * 9;
            r.setEnd(end);

            ++numEm;
        }
    }

    /**
     * Fills a 51-slot vector with up to 50 title code points followed by a 0 terminator. The extra
     * slot keeps room for the terminator when the title is capped.
     */
    private int[] toCodePoints(String title) {
        // get char class
        final int MAX_TITLE_LEN = 50;
        int[] titleVec = new int[MAX_TITLE_LEN + 1];
        int titleLen = title.length();
        if (titleLen > 50) {
            titleLen = MAX_TITLE_LEN;
        }
        int pos;
        for (pos = 0; pos < titleLen; ++pos) {
            titleVec[pos] = title.codePointAt(pos);
        }
        titleVec[pos] = 0;
        return titleVec;
    }

    private String buildSearchUrl(final String keyword) {
        int nextPage = 1;
        if (searchData != null) {
            nextPage = searchData.getPage() + 1;
        }
        // The keyword is URL encoded. A page is asked for 30 items, one
        // past the last page received, or page 1 when there is no data yet.
        return new StringBuilder().append(Constant.NOTE_SEARCH_URL).append("?q=").append(Uri.encode(keyword)).append("&page=").append(nextPage)
                .append("&pageSize=").append(30).append("&hlFragsize=100").toString();
    }

    /**
     * Written under the same lock that getKeyword uses.
     */
    private void setKeyword(String keyword) {
        synchronized(this) {
            searchKeyword = keyword;
        }
    }

    /**
     * The keyword is cleared first, so the running local scan and any pending server reply see a
     * mismatch and stop posting.
     */
    private void reset() {
        setKeyword(null);
        localExhausted = false;
        localPage = 0;
        searchData = null;
        localIdSeed = 10000000;
        netOnlyNotes.clear();
    }

    /**
     * A note of the current search that is not in the local database, or null.
     */
    public NoteDetailsEntity getNetOnlyNote(int id) {
        return netOnlyNotes.get(id);
    }

    /**
     * Runs on TaskExecutor, reading 30-row pages from localPage while the keyword stays the same.
     * Each note is tested on its title first and then on its content, and every match is posted as
     * its own searchWay 1 event. One call stops after the page on which matches reach 30, after a
     * short page, or at once if the keyword changes.
     */
    private void searchLocal(final String keyword) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int matchCount = 0;

                while (keyword.equals(searchKeyword)) {
                    NoteDbLogic noteDbLogic = NoteDbLogic.getInstance();

                    // read items from db
                    List<NoteDetailsEntity> detailsEntitys =
                            noteDbLogic.getItemsByPage(localPage++, 30);

                    if (detailsEntitys == null || detailsEntitys.isEmpty()) {
                        LogUtils.d(TAG, "searchLocal no note item in db");
                    } else {
                        // The keyword is split on single spaces, and matchTitle and matchContent
                        // require every word to match.
                        String[] arrWords = keyword.split(" ");
                        for (NoteDetailsEntity entity : detailsEntitys) {
                            if (!keyword.equals(searchKeyword)) {
                                LogUtils.d(TAG, "searchLocal finish："
                                        + keyword + ":" + searchKeyword);
                                return;
                            }
                            List<NoteSearchResult> listResult = new ArrayList<>();
                            NoteSearchResult rst = matchTitle(arrWords, entity);
                            // Content is searched only when the title gave no match and the note
                            // has content.
                            if (rst == null
                                    && !TextUtils.isEmpty(entity
                                    .getContent())) {
                                rst = matchContent(arrWords, entity);
                            }
                            if (rst == null) {
                                LogUtils.d(TAG, "searchLocal not matched:"
                                        + entity.getNoteId());
                            } else {
                                listResult.add(rst);

                                if (!keyword.equals(searchKeyword)) {
                                    LogUtils.d(TAG, "searchLocal finish："
                                            + keyword + ":" + searchKeyword);
                                    return;
                                }
                                LogUtils.d(TAG,
                                        "searchLocal get matched item:"
                                                + entity.getNoteId());

                                ++matchCount;

                                NoteSearchResultOttoEvent event = new NoteSearchResultOttoEvent();
                                event.setCode(0);
                                event.setKeyWords(keyword);
                                event.setSearchWay(1);
                                event.setNoteSearchResultEntitys(listResult);
                                HiApplication.getInstance().postEvent(event);
                            }
                        }

                        // matchCount totals matches over all pages in this call. For example,
                        // three full pages with 12 matches each give 12, 24 and then 36, so the
                        // call stops after the third page and localPage already points at the
                        // fourth for the next loadMore.
                        if (matchCount >= 30) {
                            LogUtils.d(TAG, "searchLocal finish one time");
                        } else {
                            // A full page may be followed by more rows, so the next page is read.
                            // A shorter page means the table has ended.
                            if (detailsEntitys.size() >= 30) {
                                continue;
                            }
                            LogUtils.d(TAG, "searchLocal no more note item in db");
                            localExhausted = true;
                        }

                    }

                    // When a call ends without any match, the local side is marked exhausted and
                    // an empty event is still posted so the list refreshes.
                    if (matchCount == 0) {
                        localExhausted = true;
                        // 如果本次没有一条满足要求的数据, 那么也要刷新一次搜索结果前台界面
                        NoteSearchResultOttoEvent event = new NoteSearchResultOttoEvent();
                        event.setCode(0);
                        event.setKeyWords(keyword);
                        event.setSearchWay(1);
                        event.setNoteSearchResultEntitys(new ArrayList<NoteSearchResult>());
                        HiApplication.getInstance().postEvent(event);
                        return;
                    }
                    break;
                }
            }
        });
    }

    /**
     * Ignores an empty keyword. Otherwise it resets all state, stores the keyword and requests
     * only the first server page; local pages are scanned when loadMore is called.
     */
    public void startSearch(Context context, String keyword) {
        synchronized(this) {

            if (!TextUtils.isEmpty(keyword)) {
                reset();
                setKeyword(keyword);

                searchNet(context, keyword);
            }
        }
    }

    /**
     * True while the server reports more pages or the local scan has not been marked exhausted.
     */
    public boolean hasMore() {
        return hasMoreNet() || !isLocalExhausted() ? true : false;
    }

    /**
     * Read under the lock; it is null after reset.
     */
    String getKeyword() {
        String keyword = "";
        synchronized(this) {
            keyword = searchKeyword;
        }
        return keyword;
    }

    /**
     * Every space-separated word must match the title, or the result is null. Each word is capped
     * at 50 characters to fit the 51-slot vector.
     */
    NoteSearchResult matchTitle(final String[] words, NoteDetailsEntity noteDetailsEntity) {
        NoteSearchResult result = null;

        if (noteDetailsEntity != null
                && !TextUtils.isEmpty(noteDetailsEntity.getTitle())) {

            for (String word : words) {

                // get search words class
                int[] wordVec = new int[51];
                int wordLen = word.length();
                if (wordLen > 50) {
                    wordLen = 50;
                }
                int pos;
                for (pos = 0; pos < wordLen; ++pos) {
                    wordVec[pos] = word.codePointAt(pos);
                }
                wordVec[pos] = 0;

                // MatchUtil fills this buffer for collectHighlightRanges. A zero return means the
                // word did not match, which also discards the ranges of earlier words.
                byte[] results = new byte[50];
                if (MatchUtil.match(toCodePoints(noteDetailsEntity.getTitle()),
                        wordVec, results, 30) == 0) {
                    result = null;
                    break;
                }
                if (result == null) {
                    result = new NoteSearchResult();
                }
                // Ranges from every word are appended to the same list, so the title shows all
                // matched words.
                collectHighlightRanges(results, result.getTitleHighlights());
                LogUtil.d(TAG, "searchTitle:" + word + " "
                        + result.getTitleHighlights()
                        .get(result.getTitleHighlights().size() - 1));
            }

            if (result != null) {
                result.setNote(noteDetailsEntity);
                highlightTitle(result, noteDetailsEntity.getTitle());
            }
        }

        return result;
    }

    public void loadMore(Context context) {
        restartSearch(context);
    }

    public void stopSearch() {
        reset();
    }

    /**
     * Converts the HTML content to plain text, turning newlines and U+FFFC into spaces. Each word
     * is then found by its first occurrence, so "buy milk today" with the word "milk" gives range
     * [4,8). If any word is missing, the result is null. On a match the plain text replaces the
     * result content and is shortened and highlighted by highlightContent.
     */
    NoteSearchResult matchContent(final String[] words, NoteDetailsEntity noteDetailsEntity) {
        NoteSearchResult result = null;
        final String content = Html.fromHtml(noteDetailsEntity.getContent()).toString()
                .replace("\n", " ").replace("\uFFFC", " ");
        if (!TextUtils.isEmpty(content)) {
            for (String word : words) {
                int wordPos = content.indexOf(word.trim());
                if (wordPos == -1) {
                    result = null;
                    break;
                }
                if (result == null) {
                    result = new NoteSearchResult();
                    result.setNote(noteDetailsEntity);
                }
                NoteSearchResult.HighlightRange range = new NoteSearchResult.HighlightRange();
                range.setStart(wordPos);
                range.setEnd(wordPos + word.length());
                result.getContentHighlights().add(range);
                LogUtil.d(TAG, "searchContent:" + word + " " + range);
            }

            if (result != null) {
                result.setContent(content);
                highlightContent(result);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty list. Otherwise each server note is wrapped in a result
     * whose <em> tags become highlight ranges on the de-tagged title and content.
     */
    List<NoteSearchResult> processNetResults(List<NoteDetailsEntity> details) {
        if (details == null || details.isEmpty()) {
            return null;
        }
        List<NoteSearchResult> result = new ArrayList<>();
        for (NoteDetailsEntity noteDetait : details) {
            LogUtil.d(TAG,
                    "processNetSearchResult:" + noteDetait);
            noteDetait.setLastUpdateTime(noteDetait.getUpdateTime());
            // 简单的为搜索结果中的事项分配id
            NoteDetailsEntity localEntity = NoteDbLogic.getInstance().getNoteByNoteId(noteDetait.getNoteId());
            if (localEntity == null) {
                noteDetait.setId(++localIdSeed);
                noteDetait.setSynced(true);
                netOnlyNotes.put(noteDetait.getId(), noteDetait);
            } else {
                noteDetait.setId(localEntity.getId());
            }
            NoteSearchResult searchResult = new NoteSearchResult();
            result.add(searchResult);
            searchResult.setNote(noteDetait);

            if (!TextUtils.isEmpty(noteDetait.getTitle())) {
                collectEmRanges(noteDetait.getTitle(),
                        searchResult.getTitleHighlights());
                if (searchResult.getTitleHighlights() != null
                        && !searchResult.getTitleHighlights().isEmpty()) {
                    // The title is replaced by its text without tags only when <em> ranges were
                    // found, because those ranges count positions in the de-tagged text.
                    noteDetait.setTitle(Html.fromHtml(noteDetait.getTitle()).toString());
                    highlightTitle(searchResult, noteDetait.getTitle());
                }
            }

            if (!TextUtils.isEmpty(noteDetait.getContent())) {
                collectEmRanges(noteDetait.getContent(),
                        searchResult.getContentHighlights());
                if (searchResult.getContentHighlights() != null
                        && !searchResult.getContentHighlights().isEmpty()) {
                    String content = Html.fromHtml(StringUtil.SPACE_PATTERN
                            .matcher(noteDetait.getContent()).replaceAll("&nbsp;")).toString();
                    content = content.replace("&nbsp;", "\\s");
                    searchResult.setContent(content);
                    highlightContent(searchResult);
                    // After highlighting, the text lives only on the search result; the note's own
                    // content is set to null.
                    noteDetait.setContent(null);
                }
            }
        }
        return result;
    }

}

/*
 * Searches a contact list off the main thread as the user types. search puts the newest query on a
 * queue and, on first use, starts one background SearchThread. That thread runs startSearch, which
 * narrows from the cached results of the previous query when the new query extends it. startSearch
 * then calls doSearch, which matches each contact by name substring, word initials or email and
 * caches the sorted result under the query. Deliveries to the listener are spaced at least 500 ms
 * apart. The thread and reset synchronize on this object because both touch resultMap and
 * preContent.
 */
package com.belrador.letterchat.ui.activities.contact.search;

import android.text.TextUtils;
import android.util.Log;

import com.common.lib.international.laungage.pinyin.ChineseToPinyinResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSupport {

    /**
     * Holds pending queries. search clears it before adding, so normally only the latest query is
     * waiting and superseded keystrokes are skipped.
     */
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private KeyboardSearchListener listener;
    /**
     * Result lists keyed by query text. startSearch reads the previous query's list to narrow the
     * next search and drops entries that no longer apply.
     */
    private HashMap<String, List<ContactItemViewModel>> resultMap = new HashMap<>();
    public List<ContactItemViewModel> sourceList;
    /**
     * The query whose results were stored last; it is empty after reset, and an empty string is a
     * prefix of every query.
     */
    private String preContent = "";
    /**
     * Time of the last listener call, used by SearchThread to space out deliveries.
     */
    private long lastRefreshTime = 0;

    private static final String SPLIT_POINT = "\\.";
    private static final String SPLIT_SPACE = " ";

    private SearchThread thread;

    public void setListener(KeyboardSearchListener listener) {
        this.listener = listener;
    }

    public void setSourceList(List<ContactItemViewModel> sourceList) {
        this.sourceList = sourceList;
    }

    public List<ContactItemViewModel> getSourceList() {
        return sourceList;
    }

    /**
     * Everything outside 'a' to 'z' counts, so digits, spaces and symbols return true as well as
     * capitals; for example, both '3' and 'B' give true.
     */
    public static boolean isUpperChar(char c) {
        return c < 'a' || c > 'z';
    }

    /**
     * a - z|| A - Z
     *
     * @param c
     * @return
     */
    public static boolean isNotPinYin(char c) {
        return !((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    }

    /**
     * Do not search after Release!!!
     */
    public void releaseThread() {
        // The thread is interrupted and exits. A later search would start a new thread, but its
        // results are not delivered, because listener is null.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        reset();
        listener = null;
    }

    public void search(String searchContent) {
        if (queue != null) {
            // Replaces any waiting query with this one. The thread is created once and then
            // reused; after releaseThread, a later call starts a new one.
            queue.clear();
            queue.add(searchContent);
        }
        if (thread == null) {
            thread = new SearchThread();
            thread.setName("SearchThread");
            thread.start();
        }
    }

    private boolean isAdd(String current) {
        // True when the new query is longer than the last one, or when there is no last one.
        if (preContent == null || preContent.length() < current.length()) {
            return true;
        }
        return false;
    }

    /**
     * Shares the lock with the search block in SearchThread, so the cache cannot be cleared in the
     * middle of a search.
     */
    public synchronized void reset() {
        if (resultMap != null) {
            resultMap.clear();
        }
        preContent = "";
    }



    private void startSearch(String searchContent) {
        List<ContactItemViewModel> subList = null;
        // A missing source list ends this query with an exception, and the listener is not called
        // for it.
        if (sourceList == null) {
            Log.i("s_tag", "exNullPointerException");
            throw new NullPointerException("sourceList is null !!!");
        }
        // When the query extends the previous one, its matches must be among the previous matches,
        // so only those are searched; for example, after "a", the query "ab" searches the cached
        // list for "a". Otherwise the previous entry is dropped and a cached list for the new
        // query is reused if one exists: going back from "ab" to "a" finds "a" still cached and
        // returns without searching.
        if (isAdd(searchContent) && searchContent.startsWith(preContent)) {
            if (resultMap.containsKey(preContent)) {
                subList = resultMap.get(preContent);
            } else {
                subList = sourceList;
            }
            preContent = searchContent;
        } else {
            resultMap.remove(preContent);
            preContent = searchContent;
            subList = resultMap.get(preContent);
            if (subList != null) {
                return;
            } else {
                subList = sourceList;
                // A fresh search of the full list clears every cached narrowing, because none of
                // those entries precede this query.
                resultMap.clear();
            }
        }
        Log.i("s_tag", "subList" + subList.size());
        // With isChinese false, doSearch never calls containsByFor, so only name, initials and
        // email matching apply on this path.
        boolean isChinese = false;
        doSearch(searchContent, subList, isChinese);
    }

    /**
     * 比较搜索结果 >> 排序 >> 名字开头为大写 > 搜索的英文长度 > 英文匹配index
     *
     * global Search
     * @param searchText search string
     * @param subList sourceList
     * @param isChinese search for chinese or not
     */
    public void doSearch(String searchText, List<ContactItemViewModel> subList, boolean isChinese) {
        String tempSearchText = searchText;
        // Builds the per-character pattern for containsByFor; for example, "ab" becomes
        // "[a]-[b]-". No other check uses it.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tempSearchText.length(); i++) {
            char thisChar = tempSearchText.charAt(i);
            sb.append("[").append(thisChar).append("]-");
        }

        List<ContactItemViewModel> contactResultList = new ArrayList<ContactItemViewModel>();
        List<ContactItemViewModel> numList = new ArrayList<ContactItemViewModel>();
        for (ContactItemViewModel f : subList) {
			Log.i("s_tag", " f.foundWay // " + f.foundWay);
			Log.i("s_tag", " f.modelType // " + f.modelType);
			Log.i("s_tag", " f.pyname // " + f.pyname);
			Log.i("s_tag", " f.showPYName // " + f.showPYName);

			// Each candidate goes through ViewModelConvertUtil.copyNewViewModel, and match state
			// is written onto the returned object, which is what goes into the result list.
			ContactItemViewModel dModel = ViewModelConvertUtil.copyNewViewModel(f);
            // The checks run in order and the first match decides. Name substring and
            // word-initials matches both get FOUND_WAY_NUM; an email match is recorded only when
            // no earlier check matched.
            if (containsNumOrTotalText(dModel, searchText)) {
                dModel.foundWay = ContactItemViewModel.FOUND_WAY_NUM;
                contactResultList.add(dModel);
            } else if (!isChinese && containsEnglishName(dModel, searchText, SPLIT_SPACE)) {
                dModel.foundWay = ContactItemViewModel.FOUND_WAY_NUM;
                contactResultList.add(dModel);
            } else if (!isChinese && containsEnglishName(dModel, searchText, SPLIT_POINT)) {
                dModel.foundWay = ContactItemViewModel.FOUND_WAY_NUM;
                contactResultList.add(dModel);
            } else if (isChinese && containsByFor(sb.toString(), dModel, searchText)) {
                dModel.foundWay = ContactItemViewModel.FOUND_WAY_NAME;
                contactResultList.add(dModel);
            } else if (!TextUtils.isEmpty(dModel.email)) {
                int index = dModel.email.toUpperCase().indexOf(searchText.toUpperCase());
                if (index >= 0) {
                    // The email position becomes the sort key, and the query is kept in group,
                    // which SearchResultLayout uses to highlight it in the email.
                    dModel.sortIndex = index;
                    dModel.foundWay = ContactItemViewModel.FOUND_WAY_EMAIL;
                    dModel.group = searchText;
                    numList.add(dModel);
                }
            }
        }


        // Email matches are appended after the others, but the sort then reorders everything by
        // foundWay and by compareTo's tie rules.
        contactResultList.addAll(numList);
        Collections.sort(contactResultList);
        for (ContactItemViewModel contactItemViewModel : contactResultList) {
            Log.i("SearchSupport", contactItemViewModel.toString());
        }

        // When reached from startSearch, preContent already equals searchText, so the list is
        // cached under the query itself.
        resultMap.put(preContent, contactResultList);
    }

    /**
     *
     * 显示全名 搜索关键字 :切割符
     * @param f model
     * @param searchText search string
     * @param split split char
     * @return is search in a name with break
     */
    private boolean containsEnglishName(ContactItemViewModel f, String searchText, String split) {
        searchText = searchText.toUpperCase();
        if(TextUtils.isEmpty(f.name)) {
            return false;
        }
        String[] words = f.name.split(split); // 切割名字
        int lenW = searchText.length();
        // A name that the separator does not split into at least two parts never matches here.
        if(words.length < 2) {
            return false;
        }
        // Collects each non-empty word's upper-case initial into sb, recording the word's index
        // and its start offset in name. Example with a space split: "John  Smith" (two spaces)
        // gives the words John, "" and Smith, the initials "JS" and the starts 0 and 6, because
        // pos still advances past the empty word.
        StringBuilder sb = new StringBuilder();
        List<Integer> pieces = new ArrayList<Integer>();
        List<Integer> starts = new ArrayList<Integer>();
        int pos = 0;
        for(int w = 0; w < words.length; w++) {
            String word = words[w];
            if(!TextUtils.isEmpty(word)) {
                sb.append(word.toUpperCase().charAt(0));
                pieces.add(w);
                starts.add(pos);
            }
            pos += word.length() + 1;
        }
        // The query must be a run of consecutive initials. Continuing the example, "s" is found at
        // index 1, so indexs and nameIndexs both get 6, the first letter of Smith; "js" gives 0
        // and 6.
        int index = sb.toString().indexOf(searchText);
        if(index >= 0) {
            f.indexs = new int[lenW];
            f.nameIndexs = new ArrayList<Integer>();
            for(int i=0;i<lenW;i++) {   // 比较名字和搜索字符串
                int startIndex = starts.get(index + i);
                if(words[pieces.get(index + i)].toUpperCase().indexOf(searchText.charAt(i)) == 0) {
                    f.indexs[i] = startIndex;// 高亮起始位
                    f.nameIndexs.add(startIndex);//姓名高亮起始位
                }
            }

            return true;
        }
        return false;
    }

    /**
     * search in name
     * @param f model
     * @param searchText search string
     * @return whether search in name
     */
    private boolean containsNumOrTotalText(ContactItemViewModel f, String searchText) {
        String name = f.name;
        if (!TextUtils.isEmpty(name)) {
            // Case-insensitive substring match on the full name; for example, name "Anna" with
            // query "nn" gives index 1, nameIndexs 1 and 2, and sortIndex 1.
            int index = f.name.toUpperCase().indexOf(searchText.toUpperCase());
            int len = searchText.length();
            if (index >= 0) {
                // index
                f.indexs = new int[len];
                f.nameIndexs = new ArrayList<Integer>();
                for (int i = 0; i < len; i++) {//全名高亮
                    f.nameIndexs.add(index + i);
                }
                // This lookup is case-sensitive. When pyname lacks the query, pyIndex is -1 and
                // indexs starts at -1, so SearchResultLayout highlights no pinyin.
                int pyIndex = f.pyname.indexOf(searchText);
                for (int i = 0; i < len; i++) {//拼音高亮
                    f.indexs[i] = pyIndex + i;
                }
                f.sortIndex = index;
                return true;
            }
        }
        return false;
    }

    /**
	 * 根据联系人名字的拼音或者汉字搜索 获取相应结果
	 * 
	 * @param pyKey
	 *            搜索字符format 如字符为：A--> [A]-
	 * @param f
	 *            ContactItemViewModel
	 * @param search
	 *            搜索字符串
	 * @return 是否包含
     */
    public boolean containsByFor(String pyKey, ContactItemViewModel f, String search) {
        if(!TextUtils.isEmpty(f.pyname)) {
            // Match state is cleared first, so a failed attempt leaves no highlights from an
            // earlier match on this model.
            f.group = null;
            f.indexs = null;
            f.nameIndexs = null;
            ArrayList<Integer> nameIndexs = new ArrayList<Integer>();
            //首字母format
            if(!TextUtils.isEmpty(pyKey)) {
                // The first class covers the common CJK ideograph range plus the digits 0-9, and
                // the second covers Latin letters; together they classify the query as ideographs
                // only, mixed, or neither.
                Pattern pyRegex = Pattern.compile("[\\u4e00-\\u9fa50-9]");
                Pattern strRegex = Pattern.compile("[a-zA-Z]");
                Matcher pyMatch = pyRegex.matcher(search);
                Matcher strMatch = strRegex.matcher(search);
                boolean isPyMatch = pyMatch.find();
                boolean isStrMatch = strMatch.find();
                if (isPyMatch && !isStrMatch) {  // 搜索字符全是汉字 从头开始就匹配
                    // For a query of ideographs or digits only, the characters must appear
                    // consecutively in name. Their pinyin from ChineseToPinyinResource is then
                    // located in pyname, and each pinyin character gets a highlight position. For
                    // example, a two-character query found at name index 2 gives nameIndexs 2 and
                    // 3.
                    int index = f.name.indexOf(search);
                    if (index > -1) {  // 汉字名中有所输入的字符
                        for (int i = 0; i < search.length(); i++) { // 根据汉字的index取相应的拼音
                            nameIndexs.add(i + index);
                        }
                        String searchPy = ChineseToPinyinResource.getInstance().getPinYin(search);
                        int pyIndex = f.pyname.indexOf(searchPy);
                        int[] indexs = new int[searchPy.length()];
                        for (int i = 0; i < indexs.length; i++) {
                            indexs[i] = pyIndex + i;
                        }
                        f.indexs = indexs;
                        f.nameIndexs = nameIndexs;
                        return true;    // 后面的不在进行
                    } else {
                    	// indexOf == -1 为不包含搜索字符
                       return false;
					}
				}else if (isPyMatch && isStrMatch) {// 搜索字符中英都有  必须包含中文上面已经做了这里只需要判断中文是不是都包含 全英文不在这里
                    for (int i = 0; i < search.length(); i++) {
                        String temp = String.valueOf(search.charAt(i));
                        if (pyRegex.matcher(temp).matches() && search.indexOf(temp) == -1) {//中英文搜
                            return false;
                        }
                    }
                }
                StringBuilder nSb = new StringBuilder();
                StringBuilder sSb = new StringBuilder();
                if (sSb.length() > 0) {
                    sSb.delete(sSb.length() - 1, sSb.length());// 删除最后一个符号-

                }
                pyKey = sSb.toString();     //  小写拼音的构造器
                search = nSb.toString();    //  搜索字符中的字母
            }
            String[] strArray = pyKey.split("-");
            int searchCount = search.length();  // 搜索字符的长度
            int[] indexs = new int[searchCount];
            if(search.length() < 7){      // 根据长度=简拼||全拼 分两种（第一个字母之间可以短杠-或分割， 之后的字母之间不可以有短杠）
                Pattern regex = Pattern.compile("^.*" + pyKey.toUpperCase().replaceAll("-", "[*+#a-z0-9]*") );
                Matcher match = regex.matcher(f.pyname);
                if(match.find()) { // 先按照第一位字母之间可以有短杠*进行模拟正则判断(只有字母和字母之间有短杠就可以进行)不需要匹配数字
                    f.indexs = new int[search.length()];
                    f.group = "";
                    char[] nameArray = f.pyname.toCharArray();
                    boolean isRight = true;
                    int index = 0;
                    Character tempChar = null;
                    int j = 0;
                    for (int i = 0, len = nameArray.length; i < len; i++) {
                        if(!isUpperChar(nameArray[i])) {
                            continue;
                        }
                        if (f.indexs[index] == i) {
                            if (isUpperChar(nameArray[i])) {
                                if (tempChar != null) { // tempChar保存首字母
                                    if (j - nameIndexs.get(index - 1) > 1) {
                                        isRight = false; // 整体拼音长度是否太长
                                        break;
                                    }
                                } else {
                                    tempChar = nameArray[i];
                                }
                            } else {
                                tempChar = null;
                            }
                            nameIndexs.add(j);
                            index++;
                            if (index == f.indexs.length) {
                                break;
                            }
                        }
                        j++;
                    }
                    if (isRight) {
                        f.nameIndexs = nameIndexs;
                        return true;
                    } else {
                        f.indexs = null;
                        return false;
                    }
                }
            }
            // Walks pyname, treating every character outside a-z as a syllable start. A start that
            // matches strArray[nameIndex] advances to the next piece, and the lower-case letters
            // that follow may continue it. A mismatch after a partial match resets the state, and
            // i-- makes the loop look at the same character again as a possible first piece;
            // count-- offsets the count++ below.
            String currentInceptionUpperCase = strArray[0].toUpperCase(); // 全部大写
            String currentInceptionLowerCase = strArray[0].toLowerCase(); // 全部小写
            int count = 0;
            int nameIndex = 0;
            char[] nameArray = f.pyname.toCharArray();
            boolean upToEndEqualsOldInception = true;    //是否要一直判断首字母
            StringBuilder sb = new StringBuilder();
            for (int i = 0, len = nameArray.length; i < len; i++) {
                if(isUpperChar(nameArray[i])) {  // 如果是大写或数字
                	if (currentInceptionUpperCase.indexOf(nameArray[i]) >= 0) {
						nameIndexs.add(count);
						sb.append(nameArray[i]);
						indexs[nameIndex] = i;
						nameIndex++;
						if (nameIndex == searchCount) {
							break;
						}
						currentInceptionUpperCase = strArray[nameIndex].toUpperCase();
						currentInceptionLowerCase = strArray[nameIndex].toLowerCase();
						upToEndEqualsOldInception = false;
					} else {//判断是否从第一个开始一直相等
                        upToEndEqualsOldInception=true;
                        if(nameIndex>0) {//非第一个字母，重置所有
                            i--;
                            count--;
                            nameIndex = 0;
                            indexs = new int[searchCount];
                            sb = new StringBuilder();
                            currentInceptionUpperCase = strArray[nameIndex].toUpperCase(); // 全部大写
                            currentInceptionLowerCase = strArray[nameIndex].toLowerCase(); // 全部小写
                            nameIndexs = new ArrayList<Integer>();
                        }
                    }
                    count++;
				}else {//  小写字母
                    if(!upToEndEqualsOldInception) {
                        if(currentInceptionLowerCase.indexOf(nameArray[i]) >= 0) {
                            sb.append(nameArray[i]);
                            indexs[nameIndex] = i;
                            nameIndex++;
                            if (nameIndex == searchCount) {
                                break;
                            }
                            currentInceptionUpperCase = strArray[nameIndex].toUpperCase(); // 全部大写
                            currentInceptionLowerCase = strArray[nameIndex].toLowerCase(); // 全部小写
                        }else{
                            upToEndEqualsOldInception=true;
                        }
                    }
                }
            }
            // Succeeds only when all searchCount pieces were matched; group then holds the matched
            // pyname characters in order.
            if (nameIndex == searchCount) {
                f.group = sb.toString();
                f.nameIndexs = nameIndexs;
                f.indexs = indexs;
                return true;
            } else {
                return false;
            }
        }

        return false;

    }

    /**
     * The single consumer of queue. It calls the listener on this background thread, so listeners
     * that update views have to post to the main thread.
     */
    private class SearchThread extends Thread {

        @Override
        public void run() {
            // The loop exits when the thread is interrupted. Other exceptions are printed and the
            // next query is awaited.
            while (true) {
                try {
                    // take blocks while the queue is empty.
                    String searchText = queue.take();
                    // An empty query clears the cache and reports an empty list with noResult
                    // false rather than true.
                    if (TextUtils.isEmpty(searchText)) {
                        // if search text is null, refresh the list.
                        reset();
                        if (listener != null) {
                            listener.onSearchResult(new ArrayList<ContactItemViewModel>(), false, searchText);
                        }
                    } else {
                        List<ContactItemViewModel> ret;
                        // The search and the read of its cached result hold the same lock as
                        // reset, so a concurrent reset cannot remove the list between them.
                        synchronized (SearchSupport.this) {
                            startSearch(searchText);
                            ret = resultMap.get(preContent);
                        }
                        if (listener != null) {
                            // Keeps deliveries at least 500 ms apart. For example, with the last
                            // delivery at 1000 ms and the time now 1200 ms, the thread sleeps 300
                            // ms; if another query was queued meanwhile, this result is dropped
                            // and the newer query is handled next.
                            if (System.currentTimeMillis() - lastRefreshTime < 500) {
                                Thread.sleep(500 - (System.currentTimeMillis() - lastRefreshTime)); // 暂定500毫秒搜索刷新频次
                                if (queue.size() > 0) {
                                    continue;
                                }
                            }
                            listener.onSearchResult(ret, ret.size() == 0, searchText);
                            // Only a delivered result restarts the 500 ms window.
                            lastRefreshTime = System.currentTimeMillis();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

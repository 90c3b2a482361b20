/*
 * Holds one local dictionary entry (word, phonetics, a phonetic type code, translations, synonyms,
 * word forms) and converts it between three forms: a raw slash-separated record from
 * SYDDictResult, a nested JSON object, and the StringCodec list text used by create and
 * getSynonyms. parseFromRaw splits the raw record and hands the translation part to parseSubTask,
 * which fills translations, word forms and studyType. converToJSON writes speech keys chosen by
 * getUKtype, getUStype and getTTStype from the type code, and parseFromJSON derives a type code
 * back from those keys. getJSON reuses the JSON stored by a successful parseFromJSON and otherwise
 * builds it from the fields through converToJSON.
 */
package com.youdao.dict.common.model;

import android.text.TextUtils;

import com.youdao.dict.common.textio.StringCodec;
import com.youdao.dict.queryserver.local.SYDDictResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 词典结果实体 */
public class YDLocalDictEntity implements Serializable {

    /**
     * beginReg and endReg are the text around one quoted item in the "tr" wrapper that getTrans
     * builds for "ec" words; for item a, beginReg + a + endReg equals {"tr":[{"l":{"i":["a"]}}]}.
     */
    static final String beginReg = "{\"tr\":[{\"l\":{\"i\":[\"";

    static final String endReg = "\"]}}]}";

    /** 单词 */
    public String word = null;

    /** 音标 */
    public String phonetic = null;

    /** 音标英式 */
    public String phoneticUK = null;

    /** 音标美式 */
    public String phoneticUS = null;

    /** 音标类型 */
    public String phoneticType = null;

    /** 释义列表 */
    public ArrayList<String> translations = new ArrayList<String>();

    /** 同义词汇列表 */
    public ArrayList<String> synonyms = new ArrayList<String>(1);

    /** 发音标志 */
    public Boolean pronoucer = true;

    /** 添加的学习类型 */
    public int studyType;

    /** JSON格式的结果 */
    public transient JSONObject json = null;

    /** 音标类型：TTS **/
    public static final String PTYPE_TTS = "0";

    /** 音标类型：UK **/
    public static final String PTYPE_UK = "1";

    /** 音标类型：US **/
    public static final String PTYPE_US = "2";

    /** 音标类型：UK US **/
    public static final String PTYPE_UK_US = "3";
    
    /** 音标类型：US A **/
    public static final String PTYPE_US_A = "2A";
    
    /** 音标类型：US B **/
    public static final String PTYPE_US_B = "2B";
    
    /** 音标类型： UK US US A**/
    public static final String PTYPE_UK_US_A = "3A";
    
    /** 音标类型：UK US US B**/
    public static final String PTYPE_UK_US_B = "3B";

    /**
     * One inflected form of the word; type indexes WORD_FORM, which has 8 entries, so converToJSON
     * needs it in 0..7.
     */
    public static class WordForm implements Serializable {
        /** 单词形式编码，对应WORD_FORM的下标 */
        public int type;

        /** 单词形式 */
        public String wordForm;

        /**
         * Built by parseSubTask from each "type:form" pair of the raw record.
         */
        WordForm(int type, String wordForm) {
            this.type = type;
            this.wordForm = wordForm;
        }
    }

    /**
     * Names written as the "name" of each "wf" entry, looked up by WordForm.type, so the order of
     * these entries fixes what each numeric type read in parseSubTask means.
     */
    public static final String[] WORD_FORM = {"\u59e3\u65c7\u7ddd\u7efe\ufffd", "\u935a\u5d88\u761d",
            "\u7ed7\ue0ff\u7b01\u6d5c\u8679\u041e\u9357\u66df\u669f", "\u941c\u677f\u6e6a\u9352\u55da\u761d",
            "\u6fb6\u5d86\u669f", "\u6769\u56e7\u5e53\u5bee\ufffd", "\u93c8\ufffd\u6942\u6a3c\u9a87",
            "\u6769\u56e7\u5e53\u9352\u55da\u761d"};

    /** 单词形式列表 */
    public ArrayList<WordForm> wordForms = new ArrayList<WordForm>();

    /** 构造方法 */
    public YDLocalDictEntity() {
    }

    /** 分析搜索词的种类 */
    public static String getType(String word) {
        // Any first char below 256 counts as English: "apple" starts with 'a' (97) and gives "ec",
        // a first char above 255 gives "ce"; an empty word throws from charAt.
        return word.charAt(0) < 256 ? "ec" : "ce";
    }

    /** 返回一个空的实体 */
    public static YDLocalDictEntity getEmptyEntity(String word) {
        // Only word is set, so isEmpty() is true for the result.
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        return entity;
    }

    /** 将实体转换为本地词典JSON */
    public static JSONObject converToJSON(YDLocalDictEntity entity) {

        // Besides rejecting empty input, this keeps getType from calling charAt(0) on an empty
        // word.
        if (entity == null || TextUtils.isEmpty(entity.word)) {
            return null;
        }

        // type is both the top-level key of the result and the switch that decides how getTrans
        // splits each translation.
        String type = getType(entity.word);

        JSONObject retJson = new JSONObject();
        try {
            JSONObject content = new JSONObject();
            JSONObject wordJsonObj = new JSONObject();
            // In the content the phrase is nested as {"l":{"i":word}}, while the simple block at
            // the end gets the plain word.
            String returnPhrase = String.format("{\"l\": {\"i\": \"%s\"}}", entity.word);
            wordJsonObj.put("return-phrase", new JSONObject(returnPhrase));
            // speech + usspeech + ukspeech + ukphone + usphone + 单词形式

            if (getUKtype(entity.phoneticType) == 1) {
                wordJsonObj.put("ukspeech", entity.word + "&type=" + getUKtype(entity.phoneticType));
            }

            if (getUStype(entity.phoneticType) == 2 || getUStype(entity.phoneticType) == 3) {
                wordJsonObj.put("usspeech", entity.word + "&type=" + getUStype(entity.phoneticType));
            }

            if (getTTStype(entity.phoneticType) == 0) {
                wordJsonObj.put("speech", entity.word + "&type=" + getTTStype(entity.phoneticType));
            }

            wordJsonObj.put("ukphone", entity.phoneticUK);
            wordJsonObj.put("usphone", entity.phoneticUS);

            JSONArray trsArray = new JSONArray();
            boolean isSimple = false;
            // Each translation becomes one {"tr":[...]} object; with none, trs stays an empty
            // array and isSimple blanks the phonetic fields of the simple block.
            if (entity.translations != null && entity.translations.size() > 0) {
                for (int i = 0; i < entity.translations.size(); ++i) {
                    String tr = getTrans(entity.translations.get(i), type);
                    JSONObject trObj = new JSONObject(tr);
                    trsArray.put(trObj);
                }
            } else {
                isSimple = true;
            }
            wordJsonObj.put("trs", trsArray);

            if (entity.wordForms.size() > 0) {
                JSONArray wfsArray = new JSONArray();
                for (int i = 0; i < entity.wordForms.size(); ++i) {
                    WordForm wf = entity.wordForms.get(i);
                    JSONObject wfObj = new JSONObject();
                    JSONObject tmpObj = new JSONObject();
                    // The form name comes from WORD_FORM and the form text from the entry.
                    tmpObj.put("name", WORD_FORM[wf.type]);
                    tmpObj.put("value", wf.wordForm);
                    wfObj.put("wf", tmpObj);
                    wfsArray.put(wfObj);
                }
                wordJsonObj.put("wfs",wfsArray);
            }

            JSONArray wordArray = new JSONArray();
            wordArray.put(wordJsonObj);

            JSONObject sourceObj = new JSONObject();
            sourceObj.put("name", "\u93c8\u5910\u4ebe\u7487\u5d85\u5400");
            sourceObj.put("url", "http://dict.example");

            // Result shape: {type: {word:[wordJsonObj], source:{name,url}}, simple:
            // {word:[simple]}}.
            content.put("word", wordArray);
            content.put("source", sourceObj);

            JSONObject simple = new JSONObject();
            simple.put("return-phrase", entity.word);

            if (isSimple) {
                simple.put("ukspeech", "");
                simple.put("usspeech", "");
                simple.put("ukphone", "");
                simple.put("usphone", "");
                simple.put("phone", "");
            } else {
                if (getUKtype(entity.phoneticType) == 1) {
                    simple.put("ukspeech", entity.word + "&type=" + getUKtype(entity.phoneticType));
                }
                if (getUStype(entity.phoneticType) == 2 || getUStype(entity.phoneticType) == 3) {
                    simple.put("usspeech", entity.word + "&type=" + getUStype(entity.phoneticType));
                }
                if (getTTStype(entity.phoneticType) == 0) {
                    simple.put("speech", entity.word + "&type=" + getTTStype(entity.phoneticType));
                }
                simple.put("ukphone", entity.phoneticUK);
                simple.put("usphone", entity.phoneticUS);
                simple.put("phone", entity.phonetic);
            }

            // The simple block is wrapped as {word:[simple]}; the org.json parser accepts '=' in
            // place of ':' as the key separator.
            String jsonStr = String.format("{\"word\"=[%s]}", simple.toString());

            //"ec":"ce":
            retJson.put(type, content);
            //"simple":
            retJson.put("simple", new JSONObject(jsonStr));

        } catch (JSONException e) {
            // Any JSONException during the build makes the whole result null.
            e.printStackTrace();
            retJson = null;
        }
        return retJson;
    }

    /*
     * 判断是否字母 
     * isAlpha('a')=true;isAlpha('A')=true
     * 输入： char character 需要判断的字符 
     * 返回值：true(字母)，false（不是字母）
     */
    private static boolean isAlpha(char character) {
        return (character >= 'a' && character <= 'z')
                || (character >= 'A' && character <= 'Z');
    }

    /**
     * Turns one translation into the JSON text of a {"tr":[{"l":{"i":[...]}}]} item; getType only
     * yields "ec" or "ce", the two branches handled here.
     */
    private static String getTrans(String transString, String type) {

        String jsonStr = null;

        // English-to-Chinese: the whole translation is one quoted item.
        if (type.equals("ec")) {
            jsonStr = String.format("{\"tr\":[{\"l\":{\"i\":[%s]}}]}",
                    JSONObject.quote(transString));
        } else if (type.equals("ce")) {
            // Chinese-to-English: runs of ASCII letters become link objects and other runs stay
            // strings, e.g. 苹果apple树 gives ["苹果", link(apple), "树"].
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            JSONArray iArray = new JSONArray();
            for (int i = 0; i < transString.length(); i++) {
                if (isAlpha(transString.charAt(i))) {
                    sb.append(transString.charAt(i));
                    if (!TextUtils.isEmpty(sb2)) {
                        iArray.put(sb2.toString());
                        sb2.setLength(0);;
                    }
                } else {
                    sb2.append(transString.charAt(i));
                    if (!TextUtils.isEmpty(sb)) {
                        iArray.put(getLinkedWord(sb.toString()));
                        sb.setLength(0);
                    }
                }
            }
            // Each branch flushes the other buffer when the run changes, so at most one buffer is
            // non-empty here and item order is kept.
            if (!TextUtils.isEmpty(sb2)) {
                iArray.put(sb2.toString());
            }
            if (!TextUtils.isEmpty(sb)) {
                iArray.put(getLinkedWord(sb.toString()));
            }
            jsonStr = String.format("{\"tr\":[{\"l\":{\"i\":%s}}]}", iArray.toString());
        }

        return jsonStr;
    }

    /**
     * The link object carries the word in "#text", which getTransArray reads back, so the plain
     * translation text is recovered; if parsing fails the result is "", which getTransArray skips.
     */
    private static Object getLinkedWord(String linkedWord) {
        String string = String.format(
                "{\"@action\":\"link\",\"@href\":\"app:ds:%s\",\"#text\":\"%s\"}",
                linkedWord, linkedWord);
        try {
            return new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取TTS type
     */
    public static int getTTStype(String pType) {
        // Returns 0 only for "0"; every other value, null included, gives -100, which matches none
        // of the checks in converToJSON.
        int type = -100;
        if (pType == null) {
            return type;
        } else if (pType.equals(PTYPE_TTS)) {
            type = 0;
        }
        return type;
    }

    /**
     * 获取UK type
     */
    public static int getUKtype(String pType) {
        // Returns 1 for "1", "3", "3A" and "3B", else -100.
        int type = -100;
        if (pType == null) {
            return type;
        } else if (pType.equals(PTYPE_UK)
                || pType.equals(PTYPE_UK_US)
                || pType.equals(PTYPE_UK_US_A)
                || pType.equals(PTYPE_UK_US_B)) {
            type = 1;
        }
        return type;
    }

    /**
     * 获取US type
     */
    public static int getUStype(String pType) {
        // "2", "3", "2A" and "3A" give 2, while "2B" and "3B" give 3; that number is written after
        // "&type=" in usspeech.
        int type = -100;

        if (pType == null) {
            return type;
        } else if (pType.equals(PTYPE_US)
                || pType.equals(PTYPE_UK_US)
                || pType.equals(PTYPE_US_A)
                || pType.equals(PTYPE_UK_US_A)) {
            type = 2;
        } else if (pType.equals(PTYPE_US_B)
                || pType.equals(PTYPE_UK_US_B)) {
            type = 3;
        }
        return type;
    }

    /**
     * 创建本地词典实体
     */
    public static YDLocalDictEntity create(String word, String phoneticText, String transText,
            String synonymsText) {
        YDLocalDictEntity dictEntity = new YDLocalDictEntity();
        dictEntity.word = word;
        dictEntity.phonetic = phoneticText;
        // Both lists are decoded from StringCodec list text into the lists already set up;
        // malformed text leaves them partly filled and throws nothing.
        StringCodec.parseStringListQuietly(transText, dictEntity.translations);
        StringCodec.parseStringListQuietly(synonymsText, dictEntity.synonyms);
        return dictEntity;
    }

    /**
     * 从JSON里解析出本地词典实体
     * 
     * @param json 本地词典数据字符串
     * @param retrieve 检索词
     */
    public static YDLocalDictEntity parseFromJSON(String json, String retrieve) {
        // json is the object found under the "ec"/"ce" key and fields are read from its first word
        // entry; any exception is swallowed, keeping the fields set before it and leaving json
        // null.
        YDLocalDictEntity ret = new YDLocalDictEntity();
        ret.word = retrieve;
        try {
            JSONObject jsonObj = new JSONObject(json);

            JSONArray wordArray = jsonObj.optJSONArray("word");
            JSONObject simpleObj = wordArray.getJSONObject(0);

            ret.phonetic = simpleObj.optString("phone");
            ret.phoneticUK = simpleObj.optString("ukphone");
            ret.phoneticUS = simpleObj.optString("usphone");
            ret.translations = getTransArray(jsonObj);
            ret.phoneticType = null;

            String usPlay = simpleObj.optString("usspeech");
            String ukPlay = simpleObj.optString("ukspeech");
            String play = simpleObj.optString("speech");
            // Reverses converToJSON's speech keys: ukspeech with &type=1 plus usspeech with
            // &type=2 gives "3A", with &type=3 gives "3B"; so a stored "3" comes back as "3A" and
            // "2" as "2A".
            if (!TextUtils.isEmpty(ukPlay) && ukPlay.contains("&type=1")) {
                if (!TextUtils.isEmpty(usPlay)) {
                    if (usPlay.contains("&type=2")) {
                        ret.phoneticType = PTYPE_UK_US_A;
                    } else if (usPlay.contains("&type=3")) {
                        ret.phoneticType = PTYPE_UK_US_B;
                    } else {
                        ret.phoneticType = PTYPE_UK;
                    }

                } else {
                    ret.phoneticType = PTYPE_UK;
                }
            } else if (!TextUtils.isEmpty(usPlay)) {
                if (usPlay.contains("&type=2")) {
                    ret.phoneticType = PTYPE_US_A;
                } else if (usPlay.contains("&type=3")) {
                    ret.phoneticType = PTYPE_US_B;
                } else {
                    ret.phoneticType = PTYPE_TTS;
                }
            } else if (!TextUtils.isEmpty(play)) {
                ret.phoneticType = PTYPE_TTS;
            }
            // Reached only when nothing above threw, so getJSON reuses this object only after a
            // full parse.
            ret.json = jsonObj;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Get default local dict json content.
     */
    public JSONObject getJSON() {
        // Without a stored object the JSON is rebuilt from the fields, which also happens after
        // deserialization because json is transient.
        if (json == null) {
            return converToJSON(this); 
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray wordArray = json.optJSONArray("word");
                JSONObject simpleObj = wordArray.getJSONObject(0);
                JSONObject content = new JSONObject();
                content.put("return-phrase", word);
                // As in converToJSON, an entry with no translations gets blank speech and phonetic
                // values in the simple block.
                if (this.translations == null || this.translations.size() == 0) {
                    content.put("ukspeech", "");
                    content.put("usspeech", "");
                    content.put("speech", "");
                    content.put("ukphone", "");
                    content.put("usphone", "");
                    content.put("phone", "");
                } else {
                    content.put("ukspeech", simpleObj.optString("ukspeech"));
                    content.put("usspeech", simpleObj.optString("usspeech"));
                    content.put("speech", simpleObj.optString("speech"));
                    content.put("ukphone", simpleObj.optString("ukphone"));
                    content.put("usphone", simpleObj.optString("usphone"));
                    content.put("phone", simpleObj.optString("phone"));
                }
                String simpleStr = String.format("{\"word\"=[%s]}", content.toString());
                // The stored content object goes back under the key getType derives from the word.
                jsonObject.put(getType(this.word), this.json);
                jsonObject.put("simple", new JSONObject(simpleStr));
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * 获取释义字符串
     * 
     * @return 释义字符串
     */
    public String getTranslations() {
        // Translations are joined with one space and no trailing space; ["a","b"] gives "a b".
        StringBuilder sb = new StringBuilder();
        if (this.translations != null) {
            for (int i = 0; i < this.translations.size(); ++i) {
                String result = this.translations.get(i);
                if (i == this.translations.size() - 1) {
                    sb.append(result);
                } else {
                    sb.append(result).append(" ");
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * 获取同义词字符串
     * 
     * @return 同义词字符串
     */
    public String getSynonyms() {
        String result = null;
        try {
            // Encoded with StringCodec's list format; an IOException leaves the result null.
            result = StringCodec.encodeStringList(synonyms);
        } catch (IOException e) {
            // do nothing, only affect synonyms.
        }
        return result;
    }

    /** 为空的逻辑 */
    public boolean isEmpty() {
        // Word forms, UK and US phonetics are not checked, only phonetic and the two lists.
        return this.phonetic == null
                && this.translations.size() == 0
                && this.synonyms.size() == 0;
    }

    /**
     * 从JSONStr中获取释义
     * 
     * @param json 本地词典JSONStr
     * @return 释义字符串
     */
    public static String getTrans(String json) {
        // Each translation is followed by "\n"; text that is not valid JSON gives "".
        StringBuffer rslt = new StringBuffer();
        try {
            ArrayList<String> transArray = getTransArray(new JSONObject(json));
            for (String trans : transArray) {
                rslt.append(trans).append("\n");
            }
        } catch (JSONException e) {
        }
        return rslt.toString();
    }

    /**
     * 从JSONObject中获取释义
     * 
     * @param jsonObj 本地词典JSONObject
     * @return 释义列表
     */
    public static ArrayList<String> getTransArray(JSONObject jsonObj) {
        // Walks word[].trs[].tr[].l.i[], joining each i array into one string: plain strings as
        // they are and link objects by their "#text", so ["苹果", link(apple)] gives "苹果apple". Any
        // missing key or bad type stops the walk and returns the strings gathered so far.
        ArrayList<String> rslt = new ArrayList<String>();

        try {
            JSONArray wordArray = jsonObj.getJSONArray("word");
            for (int i = 0; i < wordArray.length(); i++) {
                JSONArray trsArray = wordArray.getJSONObject(i).getJSONArray(
                        "trs");
                for (int j = 0; j < trsArray.length(); j++) {
                    JSONArray tArray = trsArray.getJSONObject(j).getJSONArray(
                            "tr");
                    for (int k = 0; k < tArray.length(); k++) {
                        JSONArray iArray = tArray.getJSONObject(k)
                                .getJSONObject("l").getJSONArray("i");

                        StringBuffer sb = new StringBuffer();
                        for (int n = 0; n < iArray.length(); ++n) {
                            Object object = iArray.get(n);
                            if (object instanceof String
                                    && !TextUtils.isEmpty((String) object)) {
                                sb.append((String) object);
                            } else if (object instanceof JSONObject) {
                                sb.append(((JSONObject) object).getString("#text"));
                            }
                        }
                        rslt.add(sb.toString());
                    }
                }

            }
        } catch (Exception e) {
        }

        return rslt;
    }

    private static boolean hasChineseCharacter(String w) {
        // Matches any char in the CJK Unified Ideographs range U+4E00 to U+9FA5.
        String reg = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(reg);
        return p.matcher(w).find();
    }

    /**
     * Returns null for a null result, null content, too few fields or no translations, so callers
     * get either null or an entry with at least one translation.
     */
    public static YDLocalDictEntity parseFromRaw(SYDDictResult result) {
        if (result == null) {
            return null;
        }
        YDLocalDictEntity retDict = new YDLocalDictEntity();
        retDict.word = result.getStrWord();
        String content = result.getStrInterp();
        if (content == null) {
            return null;
        }
        // String.split drops trailing empty strings, so a record ending in "/" yields fewer
        // fields.
        String[] array = content.split("/");

        // For Chinese words field 0 is not read, field 1 is the phonetic and fields from 2 on are
        // the translation part.
        if (hasChineseCharacter(retDict.word)) {

            if (array.length < 3) {
                return null;
            }

            String phoneticText = array[1];
            String transText = "";
            // Splitting on "/" also cut any slashes inside translations, so the later fields are
            // joined again: "x/py/a/b" gives phonetic "py" and transText "a/b".
            for (int i = 2; i < array.length; i++) {
                if (i == array.length - 1) {
                    transText = transText + array[i];
                } else {
                    transText = transText + array[i] + "/";
                }
            }
            parseSubTask(retDict, transText);

            if (retDict.translations.size() == 0) {
                return null;
            }

            // Chinese entries always use the TTS type "0".
            retDict.phoneticType = "0";
            retDict.phonetic = phoneticText;
        } else {
            // 英汉词典的结果数据：第一段含音标类型，第二段是英式音标，第三段是美式音标，第四段起为释义
            if (array.length < 4) {
                return null;
            }

            // Field 0 must be exactly three chars and its middle char is the type code, e.g. "x3y"
            // gives "3"; a single char can never be a two-char code such as "2A".
            if (TextUtils.isEmpty(array[0]) || array[0].length() != 3) {
                return null;
            }

            String phoneticTypeText = array[0].substring(1, 2);
            
            String phoneticTextUK = array[1];
            String phoneticTextUS = array[2];
            String transText = "";
            for (int i = 3; i < array.length; i++) {
                if (i == array.length - 1) {
                    transText = transText + array[i];
                } else {
                    transText = transText + array[i] + "/";
                }
            }
            parseSubTask(retDict, transText);

            if (retDict.translations.size() == 0) {
                return null;
            }

            retDict.phoneticType = phoneticTypeText;
            // phonetic takes the US phonetic.
            retDict.phonetic = phoneticTextUS;
            retDict.phoneticUK = phoneticTextUK;
            retDict.phoneticUS = phoneticTextUS;
        }
        return retDict;
    }
    
    /**
     * transString holds an optional trailing "[n]" study type, then the translation part and the
     * word-form part split by "$#@"; inside each part entries are split by the two chars backslash
     * and n, not by a newline.
     */
    private static void parseSubTask(YDLocalDictEntity dictEntity, String transString) {
        final int length = transString.length();
        final char last = transString.charAt(length - 1);
        String tail = null;
        if (last == ']') {
            int bom = transString.lastIndexOf('[');
            // For "...\n t[2]" the tail is "2" and studyType becomes 2; empty brackets leave
            // studyType unchanged.
            tail = transString.substring(bom + 1, length - 1);
            transString = transString.substring(0, bom);
            if (tail.length() > 0) {
                dictEntity.studyType = Integer.parseInt(tail);
            }
        }

        String[] transArray = transString.split("\\$#@");
        String wf = null;
        if (transArray.length > 1) {
            wf = transArray[1];
        }
        if (!TextUtils.isEmpty(wf)) {
            // Each word-form entry is "type:form"; entries without exactly one ':' are skipped.
            String[] wfArray = wf.split("\\\\n");
            for (String wfStr : wfArray) {
                String[] tmpWF = wfStr.split(":");
                if (tmpWF.length == 2) {
                    int typeInt = Integer.parseInt(tmpWF[0]);
                    WordForm wordForm = new WordForm(typeInt, tmpWF[1]);
                    dictEntity.wordForms.add(wordForm);
                }
            }
        }

        if (transArray.length > 0) {
            String trans = transArray[0];
            String[] transArray2 = trans.split("\\\\n");
            // The first segment is dropped: "w\nt1\nt2" (backslash-n separators) gives [t1, t2],
            // and text with no separator gives an empty list, which parseFromRaw turns into null.
            List<String> list = Arrays.asList(transArray2).subList(1, transArray2.length);
            ArrayList<String> transList = new ArrayList<String>();
            transList.addAll(list);
            dictEntity.translations = transList;
        }
    }
}

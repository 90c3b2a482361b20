// Stand-in for com.youdao.dict.queryserver.local.SYDDictResult (Youdao offline dictionary
// library, not available): one raw entry, the word and its record text as
// YDLocalDictEntity.parseFromRaw reads it.
package com.youdao.dict.queryserver.local;

public class SYDDictResult {
    private final String strWord;
    private final String strInterp;

    public SYDDictResult(String strWord, String strInterp) {
        this.strWord = strWord;
        this.strInterp = strInterp;
    }

    public String getStrWord() {
        return strWord;
    }

    public String getStrInterp() {
        return strInterp;
    }
}

package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.Map;

/**
 * A button of a plate: what it does (code: notice, faq, terms, account, url, meta_js...), its title and the values
 * its action takes (meta: url, query, forumId, labels...).
 */
public class NXToyPlateInfo extends NXClassInfo {
    public String code;
    public String title;
    public Map<String, Object> meta;
}

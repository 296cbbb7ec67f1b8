package com.callalin.core.session.model;

import java.util.List;

public class NXToyTerm {
    public int termID;
    public int isAgree;
    public int optional;
    public int isOptional;
    public String title;
    public List<Integer> cTermsID;
    public int pTermsID;
}

package com.belsaro.mdc.android.model.specs;

import java.io.Serializable;

/**
 * Image shown above a question, read from the "|QHI:{json}|" part of the question's condition
 * (Question.getQuestionImageHeader); the path may be replaced by its translation (AExtDAOQuestions).
 */
public class QImageHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no constructor argument; path stays null until setPath.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

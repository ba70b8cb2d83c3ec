/*
 * Describes one kind of item that can be attached to an event: a type string, a description,
 * behaviour flags and a Type telling table data from free data. CalendarViewEvent stores both
 * definitions and chosen details under getType(), so the type string acts as the key that links
 * them. All fields are mutable, and clear and isEmpty treat an empty type as an empty definition.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

public class ItemDef {

    private String mType;
    private String mDescription;
    private boolean mRequired;
    private boolean mCanSearch;
    private boolean mCanMultipleChoice;
    private boolean mHasDetail;

    private Type mDefType;


    /**
     * Where the item's values come from; CalendarViewEvent filters definitions by this value.
     */
    public enum Type {
        TABLE_DATA,
        FREE_DATA,
    }

    public ItemDef(String type, String description, boolean required, boolean canSearch, boolean canMultipleChoice, boolean hasDetail, Type defType) {
        this.mType = type;
        this.mDescription = description;
        this.mRequired = required;
        this.mCanSearch = canSearch;
        this.mCanMultipleChoice = canMultipleChoice;
        this.mHasDetail = hasDetail;
        this.mDefType = defType;
    }

    /**
     * Used as the key in CalendarViewEvent's tables; changing it after registration leaves the
     * earlier entries under the old key.
     */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public boolean isCanSearch() {
        return mCanSearch;
    }

    public void setCanSearch(boolean canSearch) {
        mCanSearch = canSearch;
    }

    public boolean isCanMultipleChoice() {
        return mCanMultipleChoice;
    }

    public void setCanMultipleChoice(boolean canMultipleChoice) {
        mCanMultipleChoice = canMultipleChoice;
    }

    public boolean hasDetail() {
        return mHasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        mHasDetail = hasDetail;
    }

    public Type getDefType() {
        return mDefType;
    }

    public void setDefType(Type defType) {
        mDefType = defType;
    }

    @Override
    public String toString() {
        return "ItemDef{" +
                "mType='" + mType + '\'' +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }

    /**
     * Resets only type and description; the flags and the definition type keep their values.
     */
    public  void clear() {
        mType = "";
        mDescription = "";
    }

    /**
     * Has a side effect: an empty type also clears the description. A null type throws
     * NullPointerException.
     */
    public boolean isEmpty() {
        if(mType.equals("")) {
            clear();
            return true;
        }
        return false;
    }

}

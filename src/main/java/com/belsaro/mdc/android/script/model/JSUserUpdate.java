/*
 * Carries the four user fields that can be changed and, through getScript, supplies the source of
 * a matching JavaScript constructor function. The Java side only stores and returns the values.
 * The script text is a constant and does not embed them.
 */
package com.belsaro.mdc.android.script.model;

/**
 *  Class for user update model for Javascript
 *
 */
@SuppressWarnings("unused")
public class JSUserUpdate extends AJSModel {


    // ---------------------------------------------------------------------
    // Declaration
    // ---------------------------------------------------------------------

    private String  name;
    private String  surname;
    private String  userProfilePhoto;
    private String  userProfileExtra;



    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------

    public JSUserUpdate() {
    }

    /**
     * Assigns the values unchanged; the no-argument constructor leaves all four null.
     */
    public JSUserUpdate(String name, String surname, String userProfilePhoto, String userProfileExtra) {
        this.name = name;
        this.surname = surname;
        this.userProfilePhoto = userProfilePhoto;
        this.userProfileExtra = userProfileExtra;
    }


    // ---------------------------------------------------------------------
    // Getter
    // ---------------------------------------------------------------------


    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserProfilePhoto() {
        return userProfilePhoto;
    }

    public String getUserProfileExtra() {
        return userProfileExtra;
    }

    // ---------------------------------------------------------------------
    // Method
    // ---------------------------------------------------------------------

    @Override
    public String getScript() {
        // The JavaScript parameter names and their order match this class's fields and
        // constructor, so an object built by the script has the same property names the getters
        // expose; the two trailing newlines separate the function from any text appended after it.
        String function =
                "function JSUserUpdate(name,surname,userProfilePhoto,userProfileExtra) {\n" +
                "     this.name = name;\n" +
                "     this.surname = surname;\n" +
                "     this.userProfilePhoto = userProfilePhoto;\n" +
                "     this.userProfileExtra = userProfileExtra;\n" +
                "}\n\n";

        return function;
    }
}

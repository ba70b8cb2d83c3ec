package com.quadarix.mapssdk;

import java.util.List;

public class SolutionInfo
{
    private String name;
    private String defaultLanguage;
    private List<String> availableLanguages;

    SolutionInfo(  String name, String defaultLanguage, List<String> availableLanguages)
    {
        this.name = name;
        this.defaultLanguage = defaultLanguage;
        this.availableLanguages = availableLanguages;
    }

    /**
     * Get the name property of the solution.
     * @return The solution name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the default language property of the solution.
     * @return The default language.
     */
    public String getDefaultLanguage()
    {
        return defaultLanguage;
    }

    /**
     * Get the available languages property of the solution.
     * @return A list of available languages.
     */

    public List<String> getAvailableLanguages()
    {
        return availableLanguages;
    }

    /**
     * Case-sensitive match; a null language list passed to the constructor would throw here.
     */
    public boolean hasLanguage( String language )
    {
        if ( language == null )
            return( false );

        else
            return( availableLanguages.contains( language ));
    }
}

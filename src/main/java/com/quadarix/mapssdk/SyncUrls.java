/*
 * Fills fixed sync endpoint patterns on the API base with a solution id and, for all but the
 * solutions endpoint, a language, then hands them to URITemplate.generate. The builders that take
 * a language use the argument first. They fall back to LanguageManager's language when it is
 * initialized, and then to QuadaRix.getLanguage(). The locations builder also switches to a
 * role-restricted pattern when user roles are applied.
 */
package com.quadarix.mapssdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds sync endpoint URLs; a null solution id falls back to QuadaRix.getSolutionId().
 */
final class SyncUrls {

    private static final String BASE_URL = "https://api.quadarix.com/";

    /**
     * Every pattern ends with v=5, and the braced tags are the keys the builders put into their
     * params maps.
     */
    private static final String DATASET_URL_PATTERN    = BASE_URL + "sync/dataset?solutionId={solutionId}&lr={lang}&v=5";
    private static final String BUILDINGS_URL_PATTERN  = BASE_URL + "sync/buildings?solutionId={solutionId}&lr={lang}&v=5";
    private static final String SOLUTIONS_URL_PATTERN  = BASE_URL + "sync/solutions?solutionId={solutionId}&v=5";
    /**
     * Venues, like buildings, locations, app config, user roles, graph and categories, carries an
     * lr language tag; solutions alone does not.
     */
    private static final String VENUES_URL_PATTERN     = BASE_URL + "sync/venues?solutionId={solutionId}&lr={lang}&v=5";
    private static final String LOCATIONS_URL_PATTERN  = BASE_URL + "sync/locations?solutionId={solutionId}&lr={lang}&v=5";
    private static final String LOCATIONS_RSTR_URL_PATTERN = BASE_URL +
            "sync/locations?solutionId={solutionId}&lr={lang}&appUserRoleIds={appUserRoleIds}&v=5";
    private static final String APP_CONFIG_URL_PATTERN = BASE_URL + "sync/appconfig?solutionId={solutionId}&lr={lang}&v=5";
    private static final String USER_ROLES_URL_PATTERN = BASE_URL + "sync/appuserroles?solutionId={solutionId}&lr={lang}&v=5";
    private static final String GRAPH_URL_PATTERN      = BASE_URL + "sync/graph?solutionId={solutionId}&lr={lang}&v=5";
    private static final String CATEGORIES_URL_PATTERN = BASE_URL + "sync/categories?solutionId={solutionId}&lr={lang}&v=5";

    /**
     * Takes no language argument: it uses the LanguageManager selection when initialized, else
     * QuadaRix.getLanguage().
     */
    static String buildDatasetUrl(String solutionId) {

        final Map<String, String> params = new HashMap<>(2);

        final URITemplate template = new URITemplate(DATASET_URL_PATTERN);

        String solution = solutionId;
        // Only null is replaced; an empty solution id passes through unchanged.
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        String language = null;
        if(LanguageManager.isInitialized()) { // If this SDK was initialised use the current selected language, else the requested default by the application.
            language = LanguageManager.getInstance().language;
        }
        // A LanguageManager that is initialized but has a null language still falls back to
        // QuadaRix.getLanguage().
        language = language == null ? QuadaRix.getLanguage() : language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * An explicit language wins. For example, buildBuildingsUrl(null, "da") keeps "da" and takes
     * the solution id from QuadaRix.getSolutionId(), giving sync/buildings?solutionId=<that
     * id>&lr=da&v=5.
     */
    static String buildBuildingsUrl(String solutionId, String language) {

        final Map<String, String> params = new HashMap<>(2);

        final URITemplate template = new URITemplate(BUILDINGS_URL_PATTERN);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        // Language order: the argument, then the LanguageManager selection, then
        // QuadaRix.getLanguage().
        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * There is no language parameter because this pattern has no lr tag; only solutionId is
     * filled.
     */
    static String buildSolutionsUrl(String solutionId) {

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId(): solutionId;

        final Map<String, String> params = new HashMap<>(1);

        final URITemplate template = new URITemplate(SOLUTIONS_URL_PATTERN);

        params.put("solutionId", solution);

        return template.generate(params);
    }

    /**
     * Uses the same fallback chain as buildBuildingsUrl, applied to the venues pattern.
     */
    static String buildVenuesUrl( String solutionId, String language ) {

        final Map<String, String> params = new HashMap<>(2);

        final URITemplate template = new URITemplate(VENUES_URL_PATTERN);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        // An initialized LanguageManager is consulted only when no language is passed in.
        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * Chooses the pattern by the applied user roles: a non-empty list selects the pattern with an
     * appUserRoleIds tag.
     */
    static String buildLocationsUrl(String solutionId, String language) {

        String model_name;

        final List<UserRole> userRoles = QuadaRix.getAppliedUserRoles();

        // A null or empty role list selects the plain locations pattern.
        if (userRoles != null && !userRoles.isEmpty()) {
            model_name = LOCATIONS_RSTR_URL_PATTERN;
        } else {
            model_name = LOCATIONS_URL_PATTERN;
        }

        final Map<String, String> params = new HashMap<>(2);

        final URITemplate template = new URITemplate(model_name);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        if (QuadaRix.getAppliedUserRoles()!= null) {
            // Role keys are joined with commas and no trailing separator, so keys a and b give
            // "a,b".
            StringBuilder ids = new StringBuilder();
            for (UserRole p : QuadaRix.getAppliedUserRoles()) {
                if (ids.length() == 0) {
                    ids.append(p.getKey());
                } else {
                    ids.append("," + p.getKey());
                }
            }
            // This value is put whenever the role list is non-null, so an empty list adds an empty
            // appUserRoleIds value alongside the plain pattern.
            params.put("appUserRoleIds", ids.toString());
        }


        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * Fills the app configuration pattern with the same solution and language fallbacks.
     */
    static String buildAppConfigUrl(String solutionId, String language) {

        final Map<String, String> params = new HashMap<>(2);

        final URITemplate template = new URITemplate(APP_CONFIG_URL_PATTERN);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * Uses the same fallbacks, for the user roles endpoint.
     */
    static String buildUserRolesUrl(String solutionId, String language) {

        final Map<String, String> params = new HashMap<>(2);
        final URITemplate template = new URITemplate(USER_ROLES_URL_PATTERN);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * Uses the same fallbacks, for the graph endpoint.
     */
    static String buildGraphUrl(String solutionId, String language) {

        final Map<String, String> params = new HashMap<>(2);

        final URITemplate template = new URITemplate(GRAPH_URL_PATTERN);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

    /**
     * Uses the same fallbacks, for the categories endpoint.
     */
    static String buildCategoriesUrl(String solutionId, String language) {

        final Map<String, String> params = new HashMap<>(1);

        final URITemplate template = new URITemplate(CATEGORIES_URL_PATTERN);

        String solution = solutionId;
        solution = (solutionId == null) ? QuadaRix.getSolutionId() : solution;

        language = (language == null) ? (LanguageManager.isInitialized() ? LanguageManager.getInstance().language : null) : language;
        language = (language == null) ? QuadaRix.getLanguage(): language;

        params.put("solutionId", solution);
        params.put("lang", language);

        return template.generate(params);
    }

}

// Global script library served by the local server (scripts row type 300 lists it as js/mdcglobal.js).
function mdcGlobalGreeting(name) {
    return 'Ciao ' + name;
}

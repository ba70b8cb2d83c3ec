package com.belsaro.mdc.android.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.msal.MicrosoftAuthManager;
import com.belsaro.mdc.android.log.Logger;

public class AppLogin implements AppConfig.ParamsKeys {

	/**
	 * Nome utente temporaneo impostato
	 */
	private String mExternalUser = "";
	
	/**
	 * Password temporanea impostata
	 */
	private String mExternalPwd = "";
	
	/**
	 * Session timeout temporaneo impostato in secondi
	 */
	private int mExternalSessionTimeout = 0;
	
	/**
	 * Tag per il logger
	 */
	private static final String TAG = "APP_LOGIN";

	/**
	 * User appoggio per il logout
	 */
	private static final String NOT_LOGGED_USER_PREFIX = "notlogged-";

	/**
	 * Login Type Constants
	 */
	private static final int LOGIN_TYPE_NORMAL = 0;

	private static final int LOGIN_TYPE_USER_ONLY = 1;

	private static final int LOGIN_TYPE_NUMERIC_USER_ONLY = 2;

	private static final int LOGIN_TYPE_NO_LOGIN = 3;

	/**
	 * Remote Login Type Constants
	 */
	private static final int REMOTE_LOGIN_TYPE_CHECK_REMOTE_IF_USER_CHANGED = 1;
	
	private static final int REMOTE_LOGIN_TYPE_CHECK_ALWAYS = 2;

	/**
	 * Activation Type Constants
	 */
	private static final int ACTIVATION_TYPE_NONE = 0;
	
	private static final int ACTIVATION_TYPE_TOKEN = 1;

	private static final int ACTIVATION_TYPE_SIGNUP = 2;

	/**
	 * Login Method Constants
	 */
	private static final int LOGIN_METHOD_NONE = 0;

	private static final int LOGIN_METHOD_ACTIVATION = 1;
	
	/**
	 * B2C Guest
	 */
	private static final int LOGIN_METHOD_GUEST = 2;

	/**
	 * B2C Custom
	 */
	private static final int LOGIN_METHOD_CUSTOM = 3;

	/**
	 * B2C Facebook
	 */
	private static final int LOGIN_METHOD_FACEBOOK = 4;

	/**
	 * B2C Google
	 */
	private static final int LOGIN_METHOD_GOOGLE = 5;

	/**
	 * B2C Microsoft
	 */
	private static final int LOGIN_METHOD_MICROSOFT = 6;

	/**
	 * Classe che memorizza i paraetri dell'utente
	 */
	public static class UserParams {
		private String serverUser;
		private String serverPwd;
		private String userId;
		private long sessionTimeoutMillis;
		private String name;
		private String surname;
		private String email;
		private String profilePhotoB64;
		private String profileExtra;
		private boolean isToSync;

		private UserParams(String serverUser, String serverPwd, String userId, long sessionTimeoutMillis,
											 String name, String surname, String email, String profilePhotoB64, String profileExtra, boolean isToSync) {
			super();
			this.serverUser = serverUser;
			this.serverPwd = serverPwd;
			this.userId = userId;
			this.sessionTimeoutMillis = sessionTimeoutMillis;
			this.name = name;
			this.surname = surname;
			this.email = email;
			this.profilePhotoB64 = profilePhotoB64;
			this.profileExtra = profileExtra;
			this.isToSync = isToSync;
		}

		/**
		 * Restituisce nome utente.</p>
		 * @return String
		 */
		public String getServerUser() {
			return serverUser;
		}

		/**
		 * Restituisce la password.</p>
		 *
		 * @return String
		 */
		public String getServerPwd() {
			return serverPwd;
		}

		/**
		 * Restituisce l'id dell'agente.</p>
		 *
		 * @return String
		 */
		public String getUserId() {
			return userId;
		}

		/**
		 * Restituisce il session timeout in millisecondi.</p>
		 *
		 * @return long
		 */
		public long getSessionTimeoutMillis() {
			return sessionTimeoutMillis;
		}

		/**
		 * Restituisce il nome.</p>
		 *
		 * @return String
		 */
		public String getName() {
			return name;
		}

		/**
		 * Restituisce cognome.</p>
		 *
		 * @return String
		 */
		public String getSurname() {
			return surname;
		}

		/**
		 * Restituisce l'email.</p>
		 *
		 * @return String
		 */
		public String getEmail() {
			return email;
		}

		/**
		 * Restituisce la foto profilo (b64).</p>
		 *
		 * @return String
		 */
		public String getProfilePhotoB64() {
			return profilePhotoB64;
		}

		/**
		 * Restituisce la foto profilo.</p>
		 *
		 * @return Bitmap
		 */
		public Bitmap getProfilePhoto() {
			Bitmap decodedBitmap = null;
			try {
				// A bad or null Base64 string is caught and logged. The result is then null, and
				// it is also null when the bytes are not a decodable image.
				byte[] decodedString = Base64.decode(profilePhotoB64, Base64.DEFAULT);
				decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			} catch (Exception e) {
				Logger.e(e);
			}

			return decodedBitmap;
		}

		/**
		 * Restituisce dati extra.</p>
		 *
		 * @return String
		 */
		public String getProfileExtra() {
			return profileExtra;
		}

		/**
		 * Restituisce se il profilo deve essere sincronizzato.</p>
		 *
		 * @return boolean
		 */
		public boolean isToSync() {
			return isToSync;
		}
	}

	/**
	 * Classe che memorizza i parametri di connessione
	 */
	public static class ConnectionParams {

		private String serverBaseUrl;
		private String serverArea;
		private String lastUpdatedTs;

		public ConnectionParams(String serverBaseUrl, String serverArea, String lastUpdatedTs) {
			super();

			this.serverBaseUrl = serverBaseUrl;
			this.serverArea = serverArea;
			this.lastUpdatedTs = lastUpdatedTs;
		}

		/**
		 * Restituisce il la base url del server.</p>
		 * @return String
		 */
		public String getServerBaseUrl() {
			// Trims and writes the trimmed value back into the field, so later calls return the
			// same value.
			this.serverBaseUrl = StringUtils.trim(this.serverBaseUrl);
			if(this.serverBaseUrl.isEmpty()) {
				this.serverBaseUrl = "";
			}
			return serverBaseUrl;
		}

		/**
		 * Restituisce il la server area.</p>
		 * @return String
		 */
		public String getServerArea() {
			this.serverArea = StringUtils.trim(this.serverArea);
			if(this.serverArea.isEmpty()) {
				this.serverArea = "";
			}
			return serverArea;
		}

		/**
		 * Restituisce l'ultima data di aggiornamento.</p>
		 * @return String
		 */
		public String getLastUpdatedTs() {
			return lastUpdatedTs;
		}
	}

	/**
	 * Classe che memorizza il token di login utente social
	 */
	public static class UserSocialLoginToken {

		private Provider provider;
		private String token;

		public enum Provider {
			GOOGLE, FACEBOOK, MICROSOFT
		}

		public UserSocialLoginToken(Provider provider, String token) {
			super();

			this.provider = provider;
			this.token = token;
		}

		public Provider getProvider() {
			return provider;
		}

		public void setProvider(Provider provider) {
			this.provider = provider;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}

	/**
	 * Information about Activation/Login required in post-login activity
	 */
	public enum ActivationOrLoginRequired {
		NONE, LOGIN, ACTIVATION, GUEST_ONLY
	}

	/**
	 * Login type
	 */
	public enum LoginType {
		NONE, NORMAL, USER_ONLY, NUMERIC_USER_ONLY
	}

	/**
	 * Login method
	 */
	public enum LoginMethod {
		NONE, B2B, B2C_GUEST, B2C_CUSTOM, B2C_FACEBOOK, B2C_GOOGLE, B2C_MICROSOFT
	}

	/**
	 * Remote Login type
	 */
	public enum RemoteLoginType {
		NONE, CHECK_REMOTE_IF_USER_CHANGED, CHECK_ALWAYS
	}

	/**
	 * Activation type
	 */
	public enum ActivationType {
		NONE, TOKEN, SIGNUP
	}

	/**
	 * Singleton instance
	 */
	private static AppLogin instance = null;

	/**
	 * Singleton constructor
	 */
	private AppLogin() {
		// No social token until one is set after a social sign-in.
		this.mCurrentSessionAccessToken = null;
	}

	/**
	 * Returns singleton instance
	 * @return AppLogin
	 */
	public static AppLogin getInstance() {
		// The instance is created lazily without synchronization; calls are expected from a single
		// thread.
		if (instance == null) {
			instance = new AppLogin();
		}
		return instance;
	}

	/**
	 * Da richiamare sempre appena viene creata l'istanza.</p>
	 */
	public void init() {
		// Any new instance starts with no logged session, whatever flag value was stored before.
		setSessionLoggedIn(false);
		AppConfig.getInstance();
	}

	/**
	 * Valorizza in modo corretto la sessione di login
	 * @param isLogged
	 */
    private void setSessionLoggedIn(boolean isLogged) {
    	AppConfig appConfig = AppConfig.getInstance();
        Logger.d(TAG, "setSessionLoggedIn: " + isLogged);
        appConfig.setValue("loginsessionlogged", isLogged);
    }

	/**
	 * Consente di restituire il corretto status di logging
	 * @return boolean
	 */
    private boolean getSessionLoggedIn() {
    	AppConfig appConfig = AppConfig.getInstance();
        return appConfig.getBooleanValue("loginsessionlogged");
    }

    /**
	 * Imposta username e password del server
     * @param serverUser
     * @param serverPwd
	 */
	public void setUserParams(String serverUser, String serverPwd) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("serveruser", StringUtils.trim(serverUser));
		appConfig.setValue("serverpwd", StringUtils.trim(serverPwd));
		// The password is masked in the log; only the user is written.
		Logger.d(TAG, "setUserParams: " + serverUser + ", ***");
	}

	/**
	 * Imposta l'url e l'area del server
	 * @param server
	 * @param area
	 */
	public void setConnectionParams(String server, String area) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("serverurl", StringUtils.trim(server));
		appConfig.setValue("serverarea", StringUtils.trim(area));
		Logger.d(TAG, "setConnectionParams: " + server + ", " + area);
	}

	/**
	 * Imposta i dati di profilo utente b2c
	 * @param name
	 */
	public void setUserParamsExtName(String name) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("nome", StringUtils.trim(name));
		// Each profile setter flags the profile for sync. resetUserParamsIsToSync clears that
		// flag.
		appConfig.setValue("userprofiletosync", true);
	}

	/**
	 * Imposta i dati di profilo utente b2c
	 * @param surname
	 */
	public void setUserParamsExtSurname(String surname) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("cognome", StringUtils.trim(surname));
		appConfig.setValue("userprofiletosync", true);
	}

	/**
	 * Imposta i dati di profilo utente b2c
	 * @param email
	 */
	public void setUserParamsExtEmail(String email) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("email", StringUtils.trim(email));
		appConfig.setValue("userprofiletosync", true);
	}

	/**
	 * Imposta i dati di profilo utente b2c
	 * @param photo
	 */
	public void setUserParamsExtPhoto(String photo) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("profilephoto", StringUtils.trim(photo));
		appConfig.setValue("userprofiletosync", true);
	}

	/**
	 * Imposta i dati di profilo utente b2c
	 * @param extra
	 */
	public void setUserParamsExtExtra(String extra) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("userprofileextra", StringUtils.trim(extra));
		appConfig.setValue("userprofiletosync", true);
	}

	/**
	 * Consente di resettare lo stato di sincronizzazione del profilo utente
	 */
	public void resetUserParamsIsToSync() {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("userprofiletosync", false);
	}

	/**
	 * Effettua il reset dei dati legati all'utente
	 */
	public void resetUserParams() {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("serveruser", "");
		appConfig.setValue("serverpwd", "");
		appConfig.setValue("nome", "");
		appConfig.setValue("cognome", "");
		appConfig.setValue("email", "");
		appConfig.setValue("profilephoto", "");
		appConfig.setValue("userprofileextra", "");
		appConfig.setValue("userprofiletosync", false);
		// Marks the last user as not logged, so checkActivationOrLoginRequired will ask for login.
		resetLastLoggedUser();
	}

	/**
	 * Restituisce il bean contenente i parametri utente
	 * @return UserParams
	 */
	public UserParams getUserParams() {
		AppConfig appConfig = AppConfig.getInstance();
		String serverUser = appConfig.getStringValue("serveruser");
		String serverPwd = appConfig.getStringValue("serverpwd");
		String userId = appConfig.getStringValue("serveridagente");
		long loginSessionTimeoutMillis = appConfig.getLongValue("loginsessiontimeoutms");
		String userProfileName = appConfig.getStringValue("nome");
		String userProfileSurname = appConfig.getStringValue("cognome");
		String userProfileEmail = appConfig.getStringValue("email");
		String userProfilePhoto = appConfig.getStringValue("profilephoto");
		String userProfileExtra = appConfig.getStringValue("userprofileextra");
		boolean userParamsToSync = appConfig.getBooleanValue("userprofiletosync");

		return new UserParams(serverUser, serverPwd, userId, loginSessionTimeoutMillis,
				userProfileName, userProfileSurname, userProfileEmail, userProfilePhoto, userProfileExtra,
				userParamsToSync);
	}

	/**
	 * Effettua il reset dei dati legati alla connessione
	 */
	public void resetConnectionParams() {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("serverurl", "");
		appConfig.setValue("serverarea", "");
	}

	/**
	 * Restituisce il bean contenente i parametri di connessione
	 * @return ConnectionParams
	 */
	public ConnectionParams getConnectionParams() {
		AppConfig appConfig = AppConfig.getInstance();
		String serverBaseUrl = appConfig.getStringValue("serverurl");
		String serverArea = appConfig.getStringValue("serverarea");
		String lastUpdated = appConfig.getStringValue("serverlastupdated");

		if(serverBaseUrl.endsWith("/syncserver")) {
			serverBaseUrl = serverBaseUrl.substring(0, serverBaseUrl.indexOf("/syncserver"));
		}

		return new ConnectionParams(serverBaseUrl, serverArea, lastUpdated);
	}

	/**
	 * Determina se l'applicazione necessita di una attivazione o di un login
	 * @return ActivationOrLoginRequired
	 */
	public ActivationOrLoginRequired checkActivationOrLoginRequired() {
		ActivationOrLoginRequired activationOrLoginRequired = ActivationOrLoginRequired.NONE;

		AppConfig appConfig = AppConfig.getInstance();
		LoginType loginType = getLoginType();
		String serverUrl = StringUtils.trim(appConfig.getStringValue("serverurl"));
		String serverUser = StringUtils.trim(appConfig.getStringValue("serveruser"));
		boolean activationStatus = appConfig.getBooleanValue("activationstatus");

		Logger.d("CHK_ACTIVATE_OR_LOGIN Activated serverurl: " + serverUrl);
		Logger.d("CHK_ACTIVATE_OR_LOGIN Activated activationstatus: " + activationStatus);
		// Activated when the stored activation flag is set, or when both server URL and server
		// user are non-empty. Example: flag false, URL set, user empty gives not activated.
		boolean isActivated = !activationStatus && (serverUrl.isEmpty() || serverUser.isEmpty()) ? false : true;
		Logger.d("CHK_ACTIVATE_OR_LOGIN Activated: " + isActivated);

		if (!isActivated) {
			activationOrLoginRequired = ActivationOrLoginRequired.ACTIVATION;
		} else {
			// Reached only once activation holds. The activation check always wins over the login
			// check.
			int externalIdq = App.getInstance().getExternalIdq();
			boolean isSessionLogged = isSessionLogged();
			Logger.d("CHK_ACTIVATE_OR_LOGIN externalIdq: " + externalIdq);
			// Login is asked for only if a login type is configured, no external query id above
			// zero was passed, no session is open, and the last user is either undefined or
			// "remember me" is off. A remembered, defined last user skips the login screen.
			if (loginType != LoginType.NONE && externalIdq <= 0 && !isSessionLogged && (!isLastLoggedUser() || !isRememberMe())) {
				activationOrLoginRequired = ActivationOrLoginRequired.LOGIN;
			}
		}

		return activationOrLoginRequired;
	}

	/**
	 * Imposta il tipo di login
	 * @param loginType
	 */
	public void setLoginType(LoginType loginType) {
		// Any value not handled below, including NONE, is stored as the no-login code.
		int loginTypeVal = LOGIN_TYPE_NORMAL;
		switch (loginType) {
			case NORMAL:
				loginTypeVal = LOGIN_TYPE_NORMAL;
				break;
			case USER_ONLY:
				loginTypeVal = LOGIN_TYPE_USER_ONLY;
				break;
			case NUMERIC_USER_ONLY:
				loginTypeVal = LOGIN_TYPE_NUMERIC_USER_ONLY;
				break;
			case NONE:
			default:
				loginTypeVal = LOGIN_TYPE_NO_LOGIN;
				break;
		}

		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("logintype", loginTypeVal);
	}

	/**
	 * Restituisce il tipo di login
	 * @return LoginType
	 */
	public LoginType getLoginType() {
		LoginType loginType = LoginType.NONE;
		AppConfig appConfig = AppConfig.getInstance();
		int loginTypeVal = appConfig.getIntValue("logintype");
		// Unknown stored codes read back as NONE.
		switch (loginTypeVal) {
			case LOGIN_TYPE_NORMAL:
				loginType = LoginType.NORMAL;
				break;
			case LOGIN_TYPE_USER_ONLY:
				loginType = LoginType.USER_ONLY;
				break;
			case LOGIN_TYPE_NUMERIC_USER_ONLY:
				loginType = LoginType.NUMERIC_USER_ONLY;
				break;
			case LOGIN_TYPE_NO_LOGIN:
			default:
				loginType = LoginType.NONE;
				break;
		}
		return loginType;
	}

	/**
	 * Imposta il metodo di login
	 * @param loginMethod
	 */
	private void setLoginMethod(LoginMethod loginMethod) {
		int loginMethodVal = LOGIN_METHOD_NONE;
		switch (loginMethod) {
			case NONE:
				loginMethodVal = LOGIN_METHOD_NONE;
				break;
			case B2B:
				loginMethodVal = LOGIN_METHOD_ACTIVATION;
				break;
			case B2C_GUEST:
				loginMethodVal = LOGIN_METHOD_GUEST;
				break;
			case B2C_CUSTOM:
				loginMethodVal = LOGIN_METHOD_CUSTOM;
				break;
			case B2C_FACEBOOK:
				loginMethodVal = LOGIN_METHOD_FACEBOOK;
				break;
			case B2C_GOOGLE:
				loginMethodVal = LOGIN_METHOD_GOOGLE;
				break;
			case B2C_MICROSOFT:
				loginMethodVal = LOGIN_METHOD_MICROSOFT;
				break;
		}
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("loginmethod", loginMethodVal);
	}

	/**
	 * Restituisce il metodo di login
	 * @return LoginMethod
	 */
	public LoginMethod getLoginMethod() {
		LoginMethod loginMethod = LoginMethod.NONE;
		AppConfig appConfig = AppConfig.getInstance();
		int loginMethodVal = appConfig.getIntValue("loginmethod");
		// Stored codes with no match here read back as NONE.
		switch (loginMethodVal) {
			case LOGIN_METHOD_NONE:
				loginMethod = LoginMethod.NONE;
				break;
			case LOGIN_METHOD_ACTIVATION:
				loginMethod = LoginMethod.B2B;
				break;
			case LOGIN_METHOD_GUEST:
				loginMethod = LoginMethod.B2C_GUEST;
				break;
			case LOGIN_METHOD_CUSTOM:
				loginMethod = LoginMethod.B2C_CUSTOM;
				break;
			case LOGIN_METHOD_FACEBOOK:
				loginMethod = LoginMethod.B2C_FACEBOOK;
				break;
			case LOGIN_METHOD_GOOGLE:
				loginMethod = LoginMethod.B2C_GOOGLE;
				break;
			case LOGIN_METHOD_MICROSOFT:
				loginMethod = LoginMethod.B2C_MICROSOFT;
				break;
		}
		return loginMethod;
	}

	/**
	 * Imposta il login remoto abilitato
	 * @param enabled
	 */
	public void setRemoteLoginEnabled(boolean enabled) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("remotelogin", enabled ? REMOTE_LOGIN_TYPE_CHECK_REMOTE_IF_USER_CHANGED : 0);
	}

	/**
	 * Restituisce il tipo di login remoto
	 * @return RemoteLoginType
	 */
	public RemoteLoginType getRemoteLoginType() {
		RemoteLoginType loginType = RemoteLoginType.NONE;
		AppConfig appConfig = AppConfig.getInstance();
		int loginTypeVal = appConfig.getIntValue("remotelogin");
		// Only codes 1 and 2 map to a type. Every other stored value reads back as NONE.
		switch (loginTypeVal) {
			case REMOTE_LOGIN_TYPE_CHECK_REMOTE_IF_USER_CHANGED:
				loginType = RemoteLoginType.CHECK_REMOTE_IF_USER_CHANGED;
				break;
			case REMOTE_LOGIN_TYPE_CHECK_ALWAYS:
				loginType = RemoteLoginType.CHECK_ALWAYS;
				break;
		}

		return loginType;
	}

	/**
	 * Memorizza un login
     * @param loginMethod
	 */
	public void login(LoginMethod loginMethod) {
		// NONE records nothing: no session flag, method or timestamp.
		if (loginMethod != LoginMethod.NONE) {
			AppConfig appConfig = AppConfig.getInstance();
			setSessionLoggedIn(true);
			setLoginMethod(loginMethod);
			// Copies the current server user as last logged user. Any later change to "serveruser"
			// does not change this value until the next login.
			appConfig.setValue("serverlluser", appConfig.getStringValue("serveruser"));
			appConfig.setValue("lastlogints", System.currentTimeMillis());
		}
	}

	/**
	 * Consente di verificare se l'utente è loggato
	 * @return boolean
	 */
	public boolean isSessionLogged() {
		boolean sessionLogged = getSessionLoggedIn();
		Logger.d(TAG, "isSessionLogged: " + sessionLogged);
		return sessionLogged;
	}

	/**
	 * Consente di verificare se l'utente loggato era stato definito
	 * @return boolean
	 */
	public boolean isLogged() {
		String lastLoggedUser = getLastLoggedServerUser();
		// Empty and "notlogged-" prefixed values both count as not logged.
		return !lastLoggedUser.startsWith(NOT_LOGGED_USER_PREFIX) && !lastLoggedUser.isEmpty();
	}

	/**
	 * Consente di verificare se l'utente loggato era un utente guest
	 * @return boolean
	 */
	public boolean isGuest() {
		return getLastLoggedServerUser().equals("guest");
	}
	
	/**
	 * Consente di verificare se l'utente loggato era stato definito
	 * @return boolean
	 */
	public boolean isUserDefined() {
		AppConfig appConfig = AppConfig.getInstance();
		String lastUser = appConfig.getStringValue("serveruser");
		String lastPwd = appConfig.getStringValue("serverpwd");
		return !lastUser.isEmpty() && !lastPwd.isEmpty();
	}
	
	/**
	 * Effettua il logout
	 */
	public void logout() {
		AppConfig appConfig = AppConfig.getInstance();

		// The order matters. resetUserParams overwrites the last logged user with a not-logged
		// marker, and the login method is read afterwards, so the social sign-out below still sees
		// the method used.
		setSessionLoggedIn(false);
		setRememberMe(false);
		resetExternalLoginParams();
		resetUserParams();
		appConfig.setValue("lastlogints", 0);

		// se socialauth
		if (getLoginMethod() == LoginMethod.B2C_FACEBOOK) {
			// Logout da facebook
			LoginManager.getInstance().logOut();
		} else if (getLoginMethod() == LoginMethod.B2C_GOOGLE) {
			//Logout da google
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
			GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(App.getInstance(), gso);
			mGoogleSignInClient.signOut();
		} else if (getLoginMethod() == LoginMethod.B2C_MICROSOFT) {
			//Logout da microsoft
			MicrosoftAuthManager.getInstance(App.getInstance()).removeAccount();
		}
	}
	
	/**
	 * Consente di restituire l'ultimo utente loggato (non quello di login)
	 * @return String
	 */
	public String getLastLoggedServerUser() {
		AppConfig appConfig = AppConfig.getInstance();
		String lastUser = appConfig.getStringValue("serverlluser");
		Logger.d(TAG, "getLastLoggedServerUser: " + lastUser);
		return lastUser;
	}

	/**
	 * Consente di resettare il last user settando un valore che identifica in modo
	 * univoco il fatto che esso non sia stato definito.
	 */
	public void resetLastLoggedUser() {
		AppConfig appConfig = AppConfig.getInstance();
		// The timestamp suffix makes each reset value distinct. isLogged and isLastLoggedUser
		// treat any value with this prefix as no user.
		appConfig.setValue("serverlluser", NOT_LOGGED_USER_PREFIX + System.currentTimeMillis() );
	}

	/**
	 * Consente di verificare se l'utente loggato era stato definito
	 * @return boolean
	 */
	public boolean isLastLoggedUser() {
		String lastLoggedUser = getLastLoggedServerUser();
		return !lastLoggedUser.equals("") && !lastLoggedUser.startsWith(NOT_LOGGED_USER_PREFIX);
	}

	/**
	 * Indica se ricordare l'ultimo utente nella schermata di login
	 * @return boolean
	 */
	public boolean isRememberUserAtLogin() {
		AppConfig appConfig = AppConfig.getInstance();
		return appConfig.getBooleanValue("guirememberlastuseratlogin");
	}
	
	/**
	 * Imposta la durata della sessione (in secondi, memorizzata in millisecondi)
	 * @param sessionTimeoutSec
	 */
	public void setLoginSessionTimeout(long sessionTimeoutSec) {
		AppConfig appConfig = AppConfig.getInstance();
		// Stored in milliseconds. Example: 900 seconds is stored as 900000.
		appConfig.setValue("loginsessiontimeoutms", (sessionTimeoutSec * 1000) );
	}

	/**
	 * Token di accesso al sistema per la piattaforma social corrente
	 */
	private UserSocialLoginToken mCurrentSessionAccessToken;

	public UserSocialLoginToken getCurrentSessionAccessToken() {
		return mCurrentSessionAccessToken;
	}

	public void setCurrentSessionAccessToken(UserSocialLoginToken currentSessionAccessToken) {
		this.mCurrentSessionAccessToken = currentSessionAccessToken;
	}

	/**
	 * Consente di verificare se la sessione corrente è scaduta
     * @return boolean
	 */
	public boolean isSessionExpired() {
		AppConfig appConfig = AppConfig.getInstance();
		long timeout = appConfig.getLongValue("loginsessiontimeoutms");
		// A timeout of zero or less means sessions never expire.
		if (timeout > 0) {
			long prevTs = appConfig.getLongValue("lastlogints");
			// A zero last-login timestamp, as written by logout, never counts as expired. Example:
			// timeout 600000 ms with a login 600000 ms ago is already expired, because the
			// comparison uses greater-or-equal.
			if (prevTs > 0 && (System.currentTimeMillis() - prevTs) >= timeout) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Imposta l'opzione "ricordami"
     * @param remember
	 */
	public void setRememberMe(boolean remember) {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("loginrememberme", remember);
	}
	
	public boolean isRememberMe() {
		AppConfig appConfig = AppConfig.getInstance();
		return appConfig.getBooleanValue("loginrememberme");
	}
	
	/**
	 * Resetta l'attivazione
	 */
	public void resetActivation() {
		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("activationstatus", false);
		appConfig.setValue("activationtype", ACTIVATION_TYPE_NONE);
		appConfig.setValue("activationcode", "");
		// Also clears user data and the last logged user, so the next check requires activation
		// again unless the URL and user are set.
		resetUserParams(); //Reset user params
	}

	/**
	 * Imposta lo stato di attivazione come attivato
	 * @param activationType
	 * @param token
	 */
	public void setActivated(ActivationType activationType, String token) {
		// NONE keeps the none code, but activationstatus is still set to true below.
		int activationTypeVal = ACTIVATION_TYPE_NONE;
		switch (activationType) {
			case NONE:
				break;
			case TOKEN:
				activationTypeVal = ACTIVATION_TYPE_TOKEN;
				break;
			case SIGNUP:
				activationTypeVal = ACTIVATION_TYPE_SIGNUP;
				break;
		}

		AppConfig appConfig = AppConfig.getInstance();
		appConfig.setValue("activationstatus", true);
		appConfig.setValue("activationtype", activationTypeVal);
		appConfig.setValue("activationcode", token);
	}

	/**
	 * Restituisce l'activation token impostato
	 * @return String
	 */
	public String getActivationToken() {
		AppConfig appConfig = AppConfig.getInstance();
		return appConfig.getStringValue("activationcode");
	}

	/**
	 * Restituisce l'activation type impostato
	 * @return ActivationType
	 */
	public ActivationType getActivationType() {
		ActivationType activationType = ActivationType.NONE;
		AppConfig appConfig = AppConfig.getInstance();
		int activationTypeVal = appConfig.getIntValue("activationtype");
		// Unmatched stored codes read back as NONE.
		switch (activationTypeVal) {
			case ACTIVATION_TYPE_NONE:
				activationType = ActivationType.NONE;
				break;
			case ACTIVATION_TYPE_TOKEN:
				activationType = ActivationType.TOKEN;
				break;
			case ACTIVATION_TYPE_SIGNUP:
				activationType = ActivationType.SIGNUP;
				break;
		}

		return activationType;
	}

	/**
	 * Imposta i paramtri di accesso passati dall'esterno
     * @param externalUser - nome utente
     * @param externalPwd - password
     * @param externalSessionTimeout - durata della sessione
	 */
	public void setExternalLoginParams(String externalUser, String externalPwd, int externalSessionTimeout) {
		// These values are kept in memory only and are not persisted to AppConfig.
		this.mExternalUser = externalUser;
		this.mExternalPwd = externalPwd;
		this.mExternalSessionTimeout = externalSessionTimeout;
	}

	/**
	 * Consente di resettare i parametri di accesso passati dall'esterno
	 */
	public void resetExternalLoginParams() {
		this.mExternalUser = "";
		this.mExternalPwd = "";
		this.mExternalSessionTimeout = 0;
	}

	/**
	 * Consente di sapere se sono stati passati dei parametri utente temporanei
     * @return boolean (true or false)
	 */
	public boolean hasExternalLoginParams() {
		// Only the user decides this. A password or timeout set without a user does not count.
		return mExternalUser != null && mExternalUser.length() > 0;
	}

	public String getExternalUser() {
		return mExternalUser;
	}

	public String getExternalPwd() {
		return mExternalPwd;
	}

	public int getExternalSessionTimeout() {
		return mExternalSessionTimeout;
	}
}

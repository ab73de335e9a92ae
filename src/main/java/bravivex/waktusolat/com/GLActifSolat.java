package bravivex.waktusolat.com;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.DigitCountDown;
import org.json.JSONObject;

/**
 * Renderer for the prayer time clock. Most fields are public so other classes can set display and
 * notification options directly.
 */
public class GLActifSolat extends GLRenderer {

	public double GBT;
	public double GLT;
	public double GMT;
	public double HGT;
	public MyCafeFront myCafeFront;
	public Handler mUpdateHandler;
	public boolean bTahajjudNotify = true;
	public boolean bSahurNotify = true;
	/**
	 * Early notice before Imsak is the only early notice that starts off; the early notices for
	 * the other prayers start on.
	 */
	private boolean bImsakEarlyNotify = false;
	public boolean bSubuhEarlyNotify = true;
	public boolean bSubuhNotify = true;
	public boolean bSyurukNotify = true;
	public boolean bDhuhaNotify = true;
	public boolean bZohorEarlyNotify = true;
	public boolean bZohorNotify = true;
	public boolean bAsarEarlyNotify = true;
	public boolean bAsarNotify = true;
	public boolean bMaghribEarlyNotify = true;
	public boolean bMaghribNotify = true;
	public boolean bIsyakEarlyNotify = true;
	public boolean bIsyakNotify = true;
	private boolean bEnableMondayAndThursdayOnly = false;
	public boolean azan_notify = true;
	private boolean prefDisableAzanFriday = false;
	private boolean prefDisableNotificationFriday = false;
	public long last_surface_changed = 0;
	public boolean action_ball_enabled = true;

	private String language = "english";

	private boolean bMuteTahajjud = false;
	private boolean bMuteSahur = false;
	private boolean bMutePreImsak = false;
	private boolean bMutePreSubuh = false;
	private boolean bMuteSyuruk = false;
	private boolean bMuteDhuha = false;
	private boolean bMutePreZohor = false;
	private boolean bMutePreAsar = false;
	private boolean bMutePreMaghrib = false;
	private boolean bMutePreIsyak = false;
	private boolean bMutePreAzan = false;
	public boolean clock_theme_enabled = false;
	private boolean bMuteAzan = false;
	private boolean bMuteSubuh = false;
	private boolean bMuteZohor = false;
	private boolean bMuteAsar = false;
	private boolean bMuteMaghrib = false;
	private boolean bMuteIsyak = false;
	private boolean media_stop = false;
	private boolean ImsakEnabled = true;
	public boolean pref24hrFormat = true;
	public boolean prefEnglish = true;
	public boolean prefAntiClockWise = false;
	public boolean draw_second_hand = false;
	public boolean prefInnerClockBackGnd = true;

	private boolean recalc_imp_date = false;
	public DSolatCalc solatcalc = null;
	public boolean gen_old_solat_time = false;
	public boolean setting_locked = false;
	private int second = 0;
	float solat_lapse = 0;
	public String waktustr = "";

	public ActifSolatClock solatclock = null;
	public float next_time_lapsed = 0;
	public float display_mode_4_lapsed = 0;
	public String locality = "Wait...";
	public boolean auto_ringer_silent_enable = false;
	public boolean bDisplaySilentModeTimeLapse = true;
	public double RingerSilentDuration = 0;
	boolean bSilentMode = false;
	double lapse_time = 0;
	boolean forced_mode = false;
	public boolean back_posted = false;
	public float second_pixel = 0;
	public float minute_pixel = 0;
	public float hour_pixel = 0;
	public float[] theme_color = null;
	public float[] theme_color2 = null;
	public float[] fore_color = null;
	/**
	 * Colours are RGBA with each part in the range 0 to 1; the last value is alpha.
	 */
	public float[] solat_time_color = new float[] { 0.85f, 0.85f, 0.0f, 0.95f };
	public float[] solat_type_color = new float[] { 0.0f, 0.95f, 0.15f, 0.28f };
	public float[] next_notification_status = new float[] { 0.45f, 0.45f,
			0.45f, 0.45f };
	public float[] hour_color = null;
	public float[] minute_color = null;
	public float[] second_color = null;
	public boolean doSnapshot = false;
	public boolean inner_label_ontop = false;
	public float yy_offset = 0;
	private String day_string = "";
	private String days_string = "";

	/**
	 * Starts at -2 so the first display mode seen counts as a change.
	 */
	private int old_display_mode = -2;
	public boolean action_ball_visible = true;

	/**
	 * Texture size starts at 1 rather than 0, so any division by it before real sizes are set
	 * cannot divide by zero.
	 */
	private float texture_h = 1;
	private float texture_w = 1;
	public boolean alternate_theme = true;

	DatabaseHandler mOpenHelper = null;

	JSONObject jso = null;

	float log_interval = 0;

	String tag = "glActifSolat";
	public String userId = "";

	public Vibrator vb = null;
	DigitCountDown digitCountDown ;

	public GLActifSolat(Context ctx, boolean action_ball_enabled) {
		super(ctx);
		// vb may be null when the device offers no vibrator service, so callers must check it
		// before use.
		vb = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

		solatclock = new ActifSolatClock(this);
		digitCountDown = new DigitCountDown(this);
		// The flag is assigned after ActifSolatClock and DigitCountDown receive this renderer, so
		// while those constructors run they see the field default of true, not the argument.
		this.action_ball_enabled = action_ball_enabled;
		mOpenHelper = BravivexApplication.getHelper(ctx);

		// Settings are loaded last, after the clock, countdown and database helper exist, so any
		// state they build in their own constructors is overwritten by the stored preferences.
		reloadsettings();

		Log.d(tag, "myCafeFront: done init");
	}

}

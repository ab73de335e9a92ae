/*
 * Tests the venue page's order cart, menu ratings and clinic screens under Robolectric against a
 * StandIn server shared by the class. Each test first calls signedIn(), which inserts a user row,
 * writes that user's preferences and profile meta and points the app at the server. It then
 * inserts venue, menu, order, doctor or appointment rows directly into the server. The test opens
 * each screen from the intent that the previous screen started, waits for loaded state and asserts
 * on screen text or on rows read back from the server. Each clinic test signs in several users in
 * turn on one application, so the user signed in last is the one the next screen sees.
 */
package com.ixremex.lib;

import static bravivex.waktusolat.com.AccountTest.press;
import static bravivex.waktusolat.com.AccountTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravivex.lib.StandIn;

import bravivex.waktusolat.com.TemplateActivity;
import bravivex.waktusolat.com.TemplateNewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Menus, the order cart and the clinic screens from the venue page, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp") // a phone's screen
public class OrdersClinicTest {
    /**
     * Static so the class-level start and close hooks can reach it; every test talks to this one
     * server.
     */
    private static StandIn standIn;
    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }


    /**
     * The same coordinates as the LAT and LONG preferences, near the venue's 3.14, 101.69.
     */
    private static Location here() {
        Location here = new Location("fused");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        return here;
    }

    /** A signed-in user on a phone with OpenGL ES 2, the app pointed at the stand-in. */
    private String signedIn(String login) throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        ContentValues user = new ContentValues();
        user.put("user_login", login);
        user.put("nickname", login);
        // The server's new row id becomes the user id, as a string, for the preferences and the
        // profile meta.
        String id = String.valueOf(standIn.insert("users", user));
        // commit() finishes the write before it returns, so a screen built right after this reads
        // the new user.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true)
                .putString("user_id_1", id).putString("LAT", "3.139").putString("LONG", "101.6869")
                .putString("GMT2", "8").commit();
        // pointApp returns the app's DatabaseHandler, into which the profile's user_id is saved.
        standIn.pointApp(app).save_meta_data("profile", "user_id", id);
        return id;
    }

    /** A venue row as the stand-in keeps it. */
    private String venue(String owner, int type, int docStat) {
        // Only the owner, venue_type and doc_stat_enabled vary between calls; the name, position,
        // order flow and rates are the same every time.
        ContentValues v = new ContentValues();
        v.put("user_id", owner);
        v.put("name", "Kafe Damai");
        v.put("lat", 3.14);
        v.put("lng", 101.69);
        v.put("venue_type", type);
        v.put("doc_stat_enabled", docStat);
        v.put("order_flow_ready", 1);
        // With these rates the cart test expects 10% service and 6% tax on the subtotal: 13.20
        // gives 1.32 and 0.79.
        v.put("service_charge_rate", 10);
        v.put("govt_tax_rate", 6);
        return String.valueOf(standIn.insert("venues", v));
    }

    /** The venue page, opened as a venue row of a list opens it, with its location fix. */
    private CafeActivity venuePage(String userid, String venueid) {
        Intent row = new Intent(app, CafeActivity.class).putExtra("userid", userid).putExtra("venueid", venueid);
        // The location fix is delivered after setup, as the page would get it from its location
        // client.
        CafeActivity page = Robolectric.buildActivity(CafeActivity.class, row).setup().get();
        page.onLocationChanged(here());
        return page;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The view with this id in the screen's own layout, outside its list (the list's rows reuse some ids). */
    private static View own(View layout, int id) {
        if (layout.getId() == id)
            return layout;
        View found = null;
        // The loop stops as soon as a child yields a match.
        for (int i = 0; found == null && layout instanceof ViewGroup && layout.getId() != R.id.big_frame
                && i < ((ViewGroup) layout).getChildCount(); i++)
            found = own(((ViewGroup) layout).getChildAt(i), id);
        return found;
    }

    /** The list row (a direct child of list) whose text view id reads name. */
    private static View row(ViewGroup list, int id, String name) {
        // Only direct children of list are checked; each child's first view with the id must be a
        // TextView with exactly that text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found instanceof TextView && ((TextView) found).getText().toString().equals(name))
                return list.getChildAt(i);
        }
        // Returns null when no row matches, which the waits treat as not loaded yet.
        return null;
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoItemsInTheCartGiveTheTotalAndRemovingOneUpdatesIt() throws Exception {
        String userid = signedIn("aisyah");
        // The venue's owner, "owner", is a different user from the signed-in customer.
        String venueid = venue("owner", 2, 0);
        ContentValues tea = new ContentValues();
        tea.put("venueid", venueid);
        tea.put("user_id", "owner");
        tea.put("name", "Teh tarik");
        tea.put("price_unit", 2.20);
        standIn.insert("menus", tea);

        CafeActivity page = venuePage(userid, venueid);
        until("the venue page offers orders", () -> page.findViewById(R.id.id_venue_order) != null
                && page.findViewById(R.id.id_venue_order).getVisibility() == View.VISIBLE);
        press(page.findViewById(R.id.id_venue_order));
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        cart.onLocationChanged(here());
        // "RM 0.00" shows once the empty draft order has loaded.
        until("the empty draft loads", () -> text(cart, R.id.total_price).equals("RM 0.00"));

        // A new item made on the spot goes into the cart: two plates at 5.50.
        press(cart.findViewById(R.id.new_menu_id));
        ShadowLooper.idleMainLooper();
        // The new-item form is the fragment shown under the tag "MyDF".
        View form = ((MenuItemFragment) cart.getSupportFragmentManager().findFragmentByTag("MyDF")).getView();
        ((EditText) form.findViewById(R.id.menu_name)).setText("Nasi lemak");
        ((EditText) form.findViewById(R.id.price_unit)).setText("5.50");
        ((NumberPicker) form.findViewById(R.id.numberPicker1)).setValue(2);
        form.findViewById(R.id.btn_save).performClick();
        until("the new item is in the cart", () -> text(cart, R.id.sub_total).equals("RM 11.00"));

        // One tea from the venue's menu.
        press(own(cart.findViewById(android.R.id.content), R.id.menu_id));
        ViewGroup menu = cart.findViewById(R.id.shapeLayout);
        // Two children: the server's Teh tarik and the item made above.
        until("the venue's menu shows", () -> menu.getChildCount() == 2);
        row(menu, R.id.tv_file_desc, "Teh tarik").performClick();
        // Confirms the tea in the dialog the row opened.
        clickPositive();
        // 13.20 + 10% service + 6% tax = 15.31, rounded to 15.30.
        until("both lines are charged", () -> text(cart, R.id.total_price).equals("RM 15.30"));
        // The service charge is 10% of the 13.20 subtotal.
        assertEquals("RM 1.32", text(cart, R.id.service_charge));

        ViewGroup lines = cart.findViewById(R.id.big_frame);
        View plates = row(lines, R.id.tv_file_desc, "Nasi lemak");
        // Removes the line through its own remove button.
        plates.findViewById(R.id.id_remove).performClick();
        // 2.20 + 0.22 + 0.13 = 2.55
        until("the total drops to the tea", () -> text(cart, R.id.total_price).equals("RM 2.55"));
        // The removed line's view must have left the list.
        assertEquals(-1, lines.indexOfChild(plates));

        press(cart.findViewById(R.id.place_order_id));
        until("the placed order leaves a new empty draft", () -> text(cart, R.id.total_price).equals("RM 0.00"));
        // Exactly one order for the venue has a status other than DRAFT, and that status is
        // ORDERED.
        assertEquals("[ORDERED]", standIn.query("SELECT order_status FROM orders WHERE venueid = ? AND order_status != 'DRAFT'", venueid).toString());
    }

    @Test
    public void aRatingCommentTypedOnACartLineIsKept() throws Exception {
        String userid = signedIn("nadia");
        String venueid = venue("owner", 2, 0);
        ContentValues tea = new ContentValues();
        tea.put("venueid", venueid);
        tea.put("user_id", "owner");
        tea.put("name", "Teh tarik");
        tea.put("price_unit", 2.20);
        String menuid = String.valueOf(standIn.insert("menus", tea));
        // A draft order with one tea line is inserted in advance, so the cart opens with the tea
        // already in it.
        ContentValues draft = new ContentValues();
        draft.put("venueid", venueid);
        draft.put("user_id", userid);
        ContentValues line = new ContentValues();
        // insert returns the new order's id, which links the line to the draft.
        line.put("orderid", standIn.insert("orders", draft));
        line.put("menuid", menuid);
        line.put("quantity", 1);
        standIn.insert("order_items", line);

        CafeActivity page = venuePage(userid, venueid);
        until("the venue page offers orders", () -> page.findViewById(R.id.id_venue_order) != null
                && page.findViewById(R.id.id_venue_order).getVisibility() == View.VISIBLE);
        press(page.findViewById(R.id.id_venue_order));
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        cart.onLocationChanged(here());
        ViewGroup lines = cart.findViewById(R.id.big_frame);
        // Waits for the tea's row, since the cart loads its lines from the server.
        until("the tea is in the cart", () -> row(lines, R.id.tv_file_desc, "Teh tarik") != null);
        press(row(lines, R.id.tv_file_desc, "Teh tarik").findViewById(R.id.id_rate));
        // The rating dialog opened by the line's rate button.
        AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(4);
        ((EditText) rating.findViewById(R.id.id_comment)).setText("Sedap, kurang manis");
        clickPositive();
        until("the rating is kept", () -> !standIn.query("SELECT rating FROM menu_ratings WHERE menuid = ?", menuid).isEmpty());
        String comment = standIn.query("SELECT comment FROM menu_ratings WHERE menuid = ?", menuid).get(0);
        // The comment is stored Base64-encoded; the MIME decoder also accepts encodings wrapped
        // over several lines, and the bytes are read as UTF-8.
        assertEquals("Sedap, kurang manis", new String(Base64.getMimeDecoder().decode(comment), StandardCharsets.UTF_8));
    }

    @Test
    public void aNewItemWithNoPriceIsNotSaved() throws Exception {
        // The same setup inline: a signed-in user at a venue of type 2 with no clinic flag.
        CafeActivity page = venuePage(signedIn("hafizah"), venue("owner", 2, 0));
        until("the venue page offers orders", () -> page.findViewById(R.id.id_venue_order) != null
                && page.findViewById(R.id.id_venue_order).getVisibility() == View.VISIBLE);
        press(page.findViewById(R.id.id_venue_order));
        OrderActivity cart = Robolectric.buildActivity(OrderActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        press(cart.findViewById(R.id.new_menu_id));
        ShadowLooper.idleMainLooper();
        MenuItemFragment item = (MenuItemFragment) cart.getSupportFragmentManager().findFragmentByTag("MyDF");
        ((EditText) item.getView().findViewById(R.id.menu_name)).setText("Nasi lemak");
        ((EditText) item.getView().findViewById(R.id.price_unit)).setText("");
        press(item.getView().findViewById(R.id.btn_save));
        assertEquals("Please enter price!", ShadowToast.getTextOfLatestToast());
        // The form is still attached after the refused save, so nothing closed it.
        assertTrue(item.isAdded());
    }

    @Test
    public void appointmentShowsForItsDayAndANoticeReachesOnlyTheMarkedPatient() throws Exception {
        String patient = signedIn("farid");
        // A clinic venue: a different type and the flag set to 1.
        String venueid = venue("owner", 6, 1);
        ContentValues doctor = new ContentValues();
        doctor.put("venueid", venueid);
        doctor.put("name", "Aminah");
        doctor.put("subclinic", "Cardiology");
        doctor.put("qualification", "MD");
        // The doctor row's id links the second patient's appointment below.
        String docid = String.valueOf(standIn.insert("doctors", doctor));
        // The patient's identification number, which booking asks for.
        standIn.pointApp(app).save_meta_data("profile_ic", patient, "900101-14-5678");

        // Venue page -> appointment -> find the doctor -> book for the day the picker offers (tomorrow).
        CafeActivity page = venuePage(patient, venueid);
        until("the venue page offers appointments", () -> page.findViewById(R.id.id_appointment) != null);
        press(page.findViewById(R.id.id_appointment));
        FindDoctorActivity finder = Robolectric.buildActivity(FindDoctorActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ViewGroup doctors = finder.findViewById(R.id.big_frame);
        // The list's first child turns GONE once the doctors have loaded.
        until("the doctor list has loaded", () -> doctors.getChildAt(0).getVisibility() == View.GONE);
        ((EditText) finder.findViewById(R.id.searchDoctor)).setText("cardio");
        // The search "cardio" is expected to match the doctor's subclinic "Cardiology".
        press(finder.findViewById(R.id.dosearchDoctor));
        // The list shows the name with "Dr " added to the stored "Aminah".
        until("the search finds the doctor", () -> row(doctors, R.id.doctor_name, "Dr Aminah") != null);
        row(doctors, R.id.doctor_name, "Dr Aminah").findViewById(R.id.make_appointment).performClick();
        ShadowLooper.idleMainLooper();
        MakeAppointmentActivity booking = Robolectric.buildActivity(MakeAppointmentActivity.class,
                shadowOf(finder).getNextStartedActivity()).setup().get();
        assertEquals("Dr Aminah", text(booking, R.id.doctor_name));
        press(booking.findViewById(R.id.select_date));
        // Accepts the date the picker offers, which the steps below take to be tomorrow.
        clickPositive();
        press(booking.findViewById(R.id.make_appointment));
        // The booking screen finishing marks the booking as done.
        until("the booking is done", booking::isFinishing);

        // Another patient booked for the same day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ContentValues other = new ContentValues();
        other.put("venueid", venueid);
        other.put("docid", docid);
        other.put("patient_name", "Zainab");
        // %tF formats the Calendar as yyyy-MM-dd, the same text the days list compares against
        // below.
        other.put("appt_date", String.format("%tF", tomorrow));
        standIn.insert("appointments", other);

        // The clinic's admin: venue page -> SMS notices -> the doctor's count -> that day's summary.
        String admin = signedIn("nurse");
        ContentValues member = new ContentValues();
        member.put("venueid", venueid);
        member.put("user_id", admin);
        member.put("member_status", 2);
        // The nurse is made a member of the venue with member_status 2.
        standIn.insert("venue_members", member);
        CafeActivity adminPage = venuePage(admin, venueid);
        until("the venue page offers SMS notices", () -> adminPage.findViewById(R.id.id_sms_setting) != null
                && adminPage.findViewById(R.id.id_sms_setting).getVisibility() == View.VISIBLE);
        press(adminPage.findViewById(R.id.id_sms_setting));
        SMSNotifyListActivity notices = Robolectric.buildActivity(SMSNotifyListActivity.class,
                shadowOf(adminPage).getNextStartedActivity()).setup().get();
        ViewGroup perDoctor = notices.findViewById(R.id.big_frame);
        until("tomorrow's doctors are listed", () -> row(perDoctor, R.id.doctor_name, "Dr Aminah") != null);
        View count = row(perDoctor, R.id.doctor_name, "Dr Aminah").findViewById(R.id.appointment_count);
        // 2 is farid's booking plus Zainab's inserted row.
        assertEquals("2", ((TextView) count).getText().toString());
        count.performClick();
        // Kept so the summary can be rebuilt below from the same intent.
        Intent openSummary = shadowOf(notices).getNextStartedActivity();
        AppointmentSummaryActivity summary = Robolectric.buildActivity(AppointmentSummaryActivity.class, openSummary)
                .setup().get();
        ViewGroup patients = summary.findViewById(R.id.big_frame);
        until("the booked patient shows for the day", () -> row(patients, R.id.patient_name, "farid") != null);
        assertTrue(row(patients, R.id.patient_name, "Zainab") != null);

        // Mark the booked patient and send a notice.
        row(patients, R.id.patient_name, "farid").performLongClick();
        press(summary.findViewById(R.id.sms_id));
        // The template picker is started for a result, so its intent is kept for receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(summary).getNextStartedActivityForResult();
        MessageTemplateActivity compose = Robolectric.buildActivity(MessageTemplateActivity.class, pick.intent)
                .setup().get();
        ((EditText) compose.findViewById(R.id.sms_text_id)).setText("The clinic opens at 9 tomorrow.");
        compose.findViewById(R.id.send_id).performClick();
        // The compose screen's result is handed back by hand, so the summary receives it as if the
        // picker had returned.
        shadowOf(summary).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(compose).getResultIntent());
        // The summary finishing marks the notice as sent.
        until("the notice is sent", summary::isFinishing);

        // Rebuilt from the same intent to show the state read back after the send.
        AppointmentSummaryActivity again = Robolectric.buildActivity(AppointmentSummaryActivity.class, openSummary)
                .setup().get();
        ViewGroup rows = again.findViewById(R.id.big_frame);
        until("the day's patients show again", () -> row(rows, R.id.patient_name, "Zainab") != null);
        // Only the marked patient's conversation count became 1; Zainab's is still 0.
        assertEquals("1", text(row(rows, R.id.patient_name, "farid"), R.id.conversation_count));
        assertEquals("0", text(row(rows, R.id.patient_name, "Zainab"), R.id.conversation_count));
        assertEquals("Dr Aminah", text(again, R.id.doctor_name));

        // Back: the doctor's days with their appointment counts.
        press(again.findViewById(R.id.back_id));
        // The days list reuses big_frame, so the same rows group is polled.
        until("the days list", () -> row(rows, R.id.appointment_date, String.format("%tF", tomorrow)) != null);
        // Both of tomorrow's appointments are counted for that day.
        assertEquals("2", text(row(rows, R.id.appointment_date, String.format("%tF", tomorrow)), R.id.total_appoint));
    }

    @Test
    public void aNewTemplateShowsInMessageTemplates() throws Exception {
        signedIn("admin");
        // The venue owner is "1", the same account that the template list is opened for.
        String venueid = venue("1", 6, 1);
        // Nothing in the app starts the template list: it opens with the extras it reads, for user 1,
        // the account it offers "New" to.
        Intent list = new Intent(app, TemplateActivity.class).putExtra("userid", "1").putExtra("venueid", venueid)
                .putExtra("venue_name", "Klinik");
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class, list).setup().get();
        templates.onLocationChanged(here());
        // The New menu item is clicked through the shadow, which calls the activity's menu
        // handler.
        shadowOf(templates).clickMenuItem(bravivex.waktusolat.com.R.id.id_new);
        TemplateNewActivity create = Robolectric.buildActivity(TemplateNewActivity.class,
                shadowOf(templates).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(bravivex.waktusolat.com.R.id.template_name_d)).setText("Reminder");
        ((EditText) create.findViewById(bravivex.waktusolat.com.R.id.template_desc_d))
                .setText("Your appointment is tomorrow.");
        // Save is also clicked through the menu, and the screen finishing marks the template as
        // saved.
        shadowOf(create).clickMenuItem(bravivex.waktusolat.com.R.id.id_save);
        until("the template is saved", create::isFinishing);

        // The template picker as the appointment summary opens it.
        Intent pick = new Intent(app, MessageTemplateActivity.class).putExtra("admin_note", false)
                .putExtra("venueid", venueid);
        MessageTemplateActivity picker = Robolectric.buildActivity(MessageTemplateActivity.class, pick).setup().get();
        ViewGroup buttons = picker.findViewById(R.id.shapeLayout);
        // Exactly one child: the template saved above.
        until("the template shows", () -> buttons.getChildCount() == 1);
        assertEquals("Reminder", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        // Tapping the template copies its description into the SMS text field.
        assertEquals("Your appointment is tomorrow.", text(picker, R.id.sms_text_id));
    }
}

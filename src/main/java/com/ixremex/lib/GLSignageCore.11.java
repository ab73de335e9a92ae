package com.ixremex.lib;
import android.os.Message;
import android.util.Log;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import java.util.Calendar;
import org.json.JSONObject;

public class GLSignageCore extends GLRenderer {
	public boolean[][] auto_play_quran_day;
	public String waktustr;
	public String ActiveAzanStr;
	public float[] digital_clock_color;
	public DSolatCalc solatcalc;
	public JSONObject jso;
	public float solat_lapse;
	public boolean prefEnglish;
	public boolean pref24hrFormat;
	public boolean recalc_imp_date;
	public String CountUpDownTime;
	public String ActiveAzanTime;
	public String hijri_date;
	boolean forced_mode;
	float prior_to_azan;
	float time_to_iqomah;
	float solat_time;
	public float azan_duration;
	boolean azan_mode;
	public int forced_type;
	public boolean forced_solat;
	protected int cur_day;
	public boolean dhuha_enabled;
	public boolean ImsakEnabled;
	public boolean enlarge_count_down;
	public boolean play_quran_mode;
	public float play_quran_duration;
	public boolean queue_display_mode;
	public boolean solat_time_pause;
	public boolean display_hijri_date;
	public boolean service_restart;
	public boolean enable_autoplay_quran;
	public float duration_prior_to_azan;
	public boolean digital_mode;
	public boolean auto_play_quran_stopped;
	public boolean auto_play_mode;
	String language;
	public String[] months;
	public String[] months_malay;
	double time_to_iqomah_count;
	public boolean square_mode;
	public boolean reload_hijri;
	public boolean simulate_error;
	private int delay_count;
	DatabaseHandler mOpenHelper;
	public double GLT;
	public double GBT;
	public double GMT;

	/**
	 * Refreshes the clock, date and prayer-time text once per second, then works out
	 * the countdown and the forced display state.
	 */
	void update_next_solat_time(long dtime, long lapse) {
		float update_waktu_rate = 1.0f;

		// lapse accumulates in milliseconds, so the body below runs at most once per second.
		// Resetting to 0 at that point drops any overshoot, so a 1040 ms tick does not carry 40 ms
		// forward.
		solat_lapse += lapse;
		if (solat_lapse >= 1000) {
			// need_restart is raised by the day-change block further down, but only outside queue
			// display mode. The restart message goes out on the following tick and is never sent
			// while service_restart is set.
			if (need_restart) {
				need_restart = false;
				if (!service_restart) {
					Message ml = new Message();
					ml.what = 205;
					mMsgHandler.sendMessage(ml);
				}
			}

			solat_lapse = 0;
			solatcalc.mCalendar.setTimeInMillis(dtime);
			solatcalc.calc_GLT = GLT;
			solatcalc.calc_GBT = GBT;
			solatcalc.GMT = GMT;
			solatcalc.alert_prior = 10;


			// 24 hrs format
			solatcalc.Format24hr = pref24hrFormat;
			solatcalc.ignored_timed = true;

			Calendar now = Calendar.getInstance();
			String time = String.format("%d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE),
					now.get(Calendar.SECOND));
			String timeSec = String.format("%02d", now.get(Calendar.SECOND));
			// the digital clock always uses the 12-hour format
			if (digital_mode) pref24hrFormat = false;
			String amPm = "AM";
			if (digital_mode) {
				if (now.get(Calendar.HOUR_OF_DAY) > 12) {
					int left = now.get(Calendar.HOUR_OF_DAY) - 12;
					time = String.format("%d:%02d", left, now.get(Calendar.MINUTE));
				} else if (now.get(Calendar.HOUR_OF_DAY) == 12) {
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				} else
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				amPm = "AM";
				if (now.get(Calendar.HOUR_OF_DAY) > 12)
					amPm = String.format("PM");
				else if (now.get(Calendar.HOUR_OF_DAY) == 12)
					amPm = String.format("PM");
			} else if (!pref24hrFormat) {
				if (now.get(Calendar.HOUR_OF_DAY) > 12) {
					int left = now.get(Calendar.HOUR_OF_DAY) - 12;
					time = String.format("%d:%02d", left, now.get(Calendar.MINUTE));
				} else if (now.get(Calendar.HOUR_OF_DAY) == 12) {
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				} else
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				amPm = "AM";
				if (now.get(Calendar.HOUR_OF_DAY) > 12)
					amPm = String.format("PM");
				else if (now.get(Calendar.HOUR_OF_DAY) == 12)
					amPm = String.format("PM");
			}
			String day = "";
			int day_d = now.get(Calendar.DAY_OF_MONTH);
			int month = now.get(Calendar.MONTH);
			int year = now.get(Calendar.YEAR);
			int dayWeek = now.get(Calendar.DAY_OF_WEEK);
			if (Calendar.MONDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Isnin";
				else
					day = "Monday";
			} else if (Calendar.TUESDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Selasa";
				else
					day = "Tuesday";
			} else if (Calendar.WEDNESDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Rabu";
				else
					day = "Wednesday";
			} else if (Calendar.THURSDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Khamis";
				else
					day = "Thursday";
			} else if (Calendar.FRIDAY == dayWeek || solatcalc.simulate_jummaat) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Jumaat";
				else
					day = "Friday";
			} else if (Calendar.SATURDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Sabtu";
				else
					day = "Saturday";
			} else if (Calendar.SUNDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Ahad";
				else
					day = "Sunday";
			}

			if (display_hijri_date) {
				if (enlarge_count_down && !digital_mode) {
					// h_m indexes hijri_months as 1 to 12. Anything else blanks both fields
					// instead of indexing out of range.
					if (solatcalc.h_m > 0 && solatcalc.h_m <= 12) {
						tm.putText("date", String.format("%d %s", solatcalc.h_d, solatcalc.hijri_months[solatcalc.h_m - 1]));
						tm.putText("year", String.format("%d", solatcalc.h_y));
					} else {
						tm.putText("date", "");
						tm.putText("year", "");
					}
				} else {
					// The argument list passes year, but the pattern has no third placeholder, so
					// the text ends with a literal ", y".
					tm.putText("date", String.format("%d %s, y", day_d, months[month], year));
					if (language.equals("bm") || language.equals("jawi"))
						tm.putText("date", String.format("%d %s", day_d, months_malay[month]));
					tm.putText("year", String.format("%d", year));
					if (digital_mode) {
						tm.putText("date", day);
						tm.putText("year", String.format("%d %s, %d", day_d, months[month], year));
						if (language.equals("bm") || language.equals("jawi"))
							tm.putText("year", String.format("%d %s %d", day_d, months_malay[month], year));
						if (tm.getObject("date") != null)
							tm.getObject("date").color = digital_clock_color;
						if (tm.getObject("year") != null)
							tm.getObject("year").color = digital_clock_color;
					}
				}
			} else {
				tm.putText("date", String.format("%d %s", day_d, months[month]));
				if (language.equals("bm") || language.equals("jawi"))
					tm.putText("date", String.format("%d %s", day_d, months_malay[month]));
				tm.putText("year", String.format("%d", year));
				if (digital_mode) {
					tm.putText("date", day);
					tm.putText("year", String.format("%d %s %d", day_d, months[month], year));
					if (language.equals("bm") || language.equals("jawi"))
						tm.putText("year", String.format("%d %s %d", day_d, months_malay[month], year));
					if (tm.getObject("date") != null)
						tm.getObject("date").color = digital_clock_color;
					if (tm.getObject("year") != null)
						tm.getObject("year").color = digital_clock_color;
				}
			}
			tm.putText("time", time);
			if (tm.getObject("time") != null)
				tm.getObject("time").color = digital_clock_color;
			if (digital_mode || !pref24hrFormat) {
				tm.putText("am_pm", amPm);
				if (tm.getObject("am_pm") != null)
					tm.getObject("am_pm").color = digital_clock_color;
				tm.putText("second", timeSec);
				if (tm.getObject("second") != null)
					tm.getObject("second").color = digital_clock_color;
			} else {
				tm.putText("am_pm", "");
				tm.putText("second", "");
			}
			// refresh once the day of the month changes
			int newday = now.get(Calendar.DAY_OF_MONTH);
			// This runs on the first tick and on each new day of the month. It reloads offsets,
			// sends message 405 and stores the day.
			if (newday != cur_day) {
				cur_day = newday;
				solatcalc.reloadOffset();
				Message ml = new Message();
				ml.what = 405;
				mMsgHandler.sendMessage(ml);
				if (!queue_display_mode) {
					need_restart = true;
				}
				mOpenHelper.save_meta_data("current", "day", String.valueOf(cur_day));
			}
			solatcalc.dhuha_enabled = dhuha_enabled;
			solatcalc.ImsakEnabled = ImsakEnabled;
			solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "main_calc",true);

			// recalculate
			if (recalc_imp_date) {
				recalc_imp_date = false;
				solatcalc.get_imp_dates();
			}

			if (reload_hijri) {
				reload_hijri = false;
				solatcalc.reloadOffset();
				solatcalc.get_imp_dates();
				simulate_error = true;
				Log.d("max_hijri", "loaded...");
			}

			// delay_count is reset only when the hijri date text changes. After reload_hijri it
			// continues from its current value, and message 405 is sent once it exceeds 5, that
			// is, after at least six one-second ticks.
			if (simulate_error) {
				delay_count++;
				if (delay_count > 5) {
					Log.d("max_hijri", "fired...");
					simulate_error = false;
					Message ml = new Message();
					ml.what = 405;
					mMsgHandler.sendMessage(ml);

				}
			}

			// hijri_date must be non-null here or this throws. A change also reloads the important
			// dates.
			if (!hijri_date.equals(solatcalc.hijri_date)) {
				simulate_error = true;
				delay_count = 0;
				hijri_date = solatcalc.hijri_date;
				solatcalc.get_imp_dates();
			}



			if (solatcalc.simulate_enabled) {

				prior_to_azan = solatcalc.sim_prior_to_azan;
				time_to_iqomah = solatcalc.sim_time_to_iqomah;
				solat_time = solatcalc.sim_solat_time;
				azan_duration = solatcalc.sim_azan_duration;
				if (!solatcalc.simulate_started) {
					solatcalc.simulate_started = true;
					if (enable_autoplay_quran) {
						// Autoplay gives the simulation 200 s of lead before the azan, versus 10 s
						// otherwise. The 10 s is also used when the simulated day and prayer have
						// autoplay disabled.
						solatcalc.start_time2solat = solatcalc.sim_prior_to_azan + 200;
					} else solatcalc.start_time2solat = solatcalc.sim_prior_to_azan + 10;
					int duration_index = 0;
					// simulate_time_type values 4 to 7 map to columns 1 to 4. Any other value uses
					// column 0.
					switch (solatcalc.simulate_time_type) {
						case 4:
							duration_index = 1;
							break;
						case 5:
							duration_index = 2;
							break;
						case 6:
							duration_index = 3;
							break;
						case 7:
							duration_index = 4;
							break;
					}
					if (!auto_play_quran_day[solatcalc.day_index][duration_index]) {
						solatcalc.start_time2solat = solatcalc.sim_prior_to_azan + 10;
					}
					// The simulation restarts at 600 s of lapse_time with its own counter at 0.
					solatcalc.start_lapse_time = 600;
					solatcalc.lapse_time = solatcalc.start_lapse_time;
					solatcalc.simulate_lapse_time = 0;
					Log.d("simulate", "use_jakim_time:" + solatcalc.use_jakim_time + " simulate_time:" + solatcalc.simulate_lapse_time + " start_time2solat:" + solatcalc.start_time2solat + " solat_time_pause:" + solat_time_pause + " prior:" + prior_to_azan + " lapse_time:" + solatcalc.lapse_time + " next:" + solatcalc.next_waktu + " iqamah:" + time_to_iqomah + " solat:" + solat_time);
				}
				solatcalc.do_simulate(update_waktu_rate);
			}
			waktustr = solatcalc.WaktuStr;
			// time after the azan during which the display stays on the prayer
			float cut_off_lapse = 0;
			// For prayers 1/2 (unless the lapse label is Imsak) and 3, 5, 6 and 7, the window
			// lasts iqamah plus solat time. Prayer 4 and an Imsak lapse keep 0, so only lapse_time
			// 0 to 59 s passes the minute test.
			if (solatcalc.next_waktu == 1 || solatcalc.next_waktu == 2) {
				if (!solatcalc.LapseStr.equals("Imsak"))
					cut_off_lapse = time_to_iqomah + solat_time;
			} else if (solatcalc.next_waktu == 3)
				cut_off_lapse = time_to_iqomah + solat_time;
			else if (solatcalc.next_waktu == 5)
				cut_off_lapse = time_to_iqomah + solat_time;
			else if (solatcalc.next_waktu == 6)
				cut_off_lapse = time_to_iqomah + solat_time;
			else if (solatcalc.next_waktu == 7)
				cut_off_lapse = time_to_iqomah + solat_time;

			boolean forced = false;
			// Both sides are divided by 60, so this compares in minutes as floats. lapse_time and
			// cut_off_lapse are both in seconds.
			if (solatcalc.lapse_time / 60 <= cut_off_lapse / 60) {
				// if solat_time_pause
				if (solat_time_pause || solatcalc.simulate_enabled) {
					if (solatcalc.simulate_enabled) {
						Log.d("simulate", "simulate_time:" + solatcalc.simulate_lapse_time + " start_time2solat:" + solatcalc.start_time2solat + " solat_time_pause:" + solat_time_pause + " prior:" + prior_to_azan + " lapse_time:" + solatcalc.lapse_time + " next:" + solatcalc.next_waktu + " cut_off:" + cut_off_lapse + " iqamah:" + time_to_iqomah + " solat:" + solat_time);
					}
					forced = true;
					forced_solat = true;

					// There are three phases after the azan. While lapse_time is under
					// azan_duration the display counts up (image 2). Before time_to_iqomah it
					// counts down to the iqamah (image 3). After that it counts down to the end of
					// cut_off_lapse (image 4).
					if (solatcalc.lapse_time / 60 < azan_duration / 60) {
						azan_mode = true;
						if(square_mode) square_mode=false;
						set_img(2);
						forced_type = 1;
						// counter timer: hours, minutes and seconds since the azan

						double time_date_count = solatcalc.lapse_time;
						// Despite the names, "days" holds whole hours, "hours" holds the remaining
						// minutes and "minutes" holds the remaining seconds. For 3725 s that gives
						// 1, 2 and 5, so dd is "01" and the text becomes "01:02". For 125 s it is
						// "02:05", and for 5 s just "05".
						int days = (int) Math.floor(time_date_count / (60 * 60));
						String dd = String.valueOf(days);
						if (dd.length() == 1) {
							dd = "0" + String.valueOf(days);
						}
						int hours = (int) ((Math.floor(time_date_count / 60)) - (days * 60));
						String mm = String.valueOf(hours);
						int minutes = (int) ((time_date_count) - (((days * 60) * 60) + (hours * 60)));
						String ss = String.valueOf(minutes);

						if (String.valueOf(minutes).length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}
						if (mm.length() == 1) {
							mm = "0" + String.valueOf(hours);
						}

						ss = String.valueOf(minutes);
						if (ss.length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}

						CountUpDownTime = dd + ":" + mm + ":" + ss;
						if (dd.equals("00")) {
							CountUpDownTime = mm + ":" + ss;
							if (mm.equals("00")) {
								CountUpDownTime = ss;
							}
						} else
							CountUpDownTime = dd + ":" + mm;

					} else if (solatcalc.lapse_time / 60 < time_to_iqomah / 60) {
						if(square_mode) square_mode=false;
						forced_type = 1;
						set_img(3);
						azan_mode = false;
						// This is the seconds left until the iqamah. For example, 600 minus 150
						// gives 450 s, shown as "07:30".
						time_to_iqomah_count = time_to_iqomah - solatcalc.lapse_time;
						double time_date_count = time_to_iqomah_count;
						int days = (int) Math.floor(time_date_count / (60 * 60));
						String dd = String.valueOf(days);
						if (dd.length() == 1) {
							dd = "0" + String.valueOf(days);
						}
						int hours = (int) ((Math.floor(time_date_count / 60)) - (days * 60));
						String mm = String.valueOf(hours);
						int minutes = (int) ((time_date_count) - (((days * 60) * 60) + (hours * 60)));
						String ss = String.valueOf(minutes);

						if (String.valueOf(minutes).length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}
						if (mm.length() == 1) {
							mm = "0" + String.valueOf(hours);
						}

						ss = String.valueOf(minutes);
						if (ss.length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}

						CountUpDownTime = dd + ":" + mm + ":" + ss;
						if (dd.equals("00")) {
							CountUpDownTime = mm + ":" + ss;
							if (mm.equals("00")) {
								CountUpDownTime = ss;
							}
						} else
							CountUpDownTime = dd + ":" + mm;

					} else {
						if(square_mode) square_mode=false;
						forced_type = 3;
						set_img(4);
						azan_mode = false;
						// During a simulation, marking the azan done lets the next non-forced tick
						// clear every simulation flag.
						if(solatcalc.simulate_started) solatcalc.azan_done=true;

						// This is the seconds left in the solat window. With iqomah 600, solat 300
						// and lapse 700 it gives 200 s, shown as "03:20".
						double time_date_count = time_to_iqomah + solat_time - solatcalc.lapse_time;
						int days = (int) Math.floor(time_date_count / (60 * 60));
						String dd = String.valueOf(days);
						if (dd.length() == 1) {
							dd = "0" + String.valueOf(days);
						}
						int hours = (int) ((Math.floor(time_date_count / 60)) - (days * 60));
						String mm = String.valueOf(hours);
						int minutes = (int) ((time_date_count) - (((days * 60) * 60) + (hours * 60)));
						String ss = String.valueOf(minutes);

						if (String.valueOf(minutes).length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}
						if (mm.length() == 1) {
							mm = "0" + String.valueOf(hours);
						}

						ss = String.valueOf(minutes);
						if (ss.length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}

						CountUpDownTime = dd + ":" + mm + ":" + ss;
						if (dd.equals("00")) {
							CountUpDownTime = mm + ":" + ss;
							if (mm.equals("00")) {
								CountUpDownTime = ss;
							}
						} else
							CountUpDownTime = dd + ":" + mm;

					}

					if (jso != null) {
						setup_source_coor(solatcalc.LapseStr);
						ActiveAzanStr = solatcalc.LapseStr;
					}
					forced_mode = false;
					ActiveAzanTime = solatcalc.PrevTime;
				}
			}
			if (!forced) {
				// Simulation state is reset only after the solat phase was reached during a
				// simulation.
				if (solatcalc.azan_done) {
					auto_play_quran_stopped = false;
					solatcalc.simulate_enabled = false;
					solatcalc.simulate_started = false;
					solatcalc.azan_done = false;
					solatcalc.simulate_jummaat = false;
				}
				forced_mode = false;
				forced_solat = false;
				azan_mode = false;
				boolean swap_cal = false;
				// With autoplay on, next prayer 1 is handled as 2, labelled Imsak/Subuh. It gets
				// 600 s added to time2solat so the Quran schedule runs off that shifted time.
				// swap_cal restores the labels after the display state has been chosen.
				if (solatcalc.next_waktu == 1 && enable_autoplay_quran) {
					solatcalc.next_waktu = 2;
					solatcalc.LapseStr = "Imsak";
					solatcalc.WaktuStr = "Subuh";
					solatcalc.time2solat += 600;
					swap_cal = true;
				}
				// Sunday, and any unmatched weekday, stays at day_index 0. The Monday to Saturday
				// rows are 1 to 6 of auto_play_quran_day.
				int duration_index = 3;
				int day_index = 0;
				switch (dayWeek) {
					case Calendar.MONDAY: day_index = 1; break;
					case Calendar.TUESDAY: day_index = 2; break;
					case Calendar.WEDNESDAY: day_index = 3; break;
					case Calendar.THURSDAY: day_index = 4; break;
					case Calendar.FRIDAY: day_index = 5; break;
					case Calendar.SATURDAY: day_index = 6; break;
				}
				// This maps the next prayer onto a column of auto_play_quran_day. Prayer 2 maps to
				// 0 and prayers 4 to 7 map to 1 to 4. Any other value falls back to column 0.
				switch (solatcalc.next_waktu) {
					case 2:
						duration_index = 0;
						break;
					case 4:
						duration_index = 1;
						break;
					case 5:
						duration_index = 2;
						break;
					case 6:
						duration_index = 3;
						break;
					case 7:
						duration_index = 4;
						break;
					default:
						duration_index = 0;
						break;
				}
				// A running simulation uses its own weekday, so the test reflects the simulated
				// day.
				if (solatcalc.simulate_enabled) {
					day_index = solatcalc.day_index;
				}

				if (solatcalc.next_waktu == 2 || solatcalc.next_waktu == 4 || solatcalc.next_waktu == 5 || solatcalc.next_waktu == 6 || solatcalc.next_waktu == 7) {
					// Inside the pre-azan window, Quran playback takes precedence over the plain
					// pre-azan screen. Either way, any pending autoplay is cancelled.
					if (solatcalc.time2solat/60 < prior_to_azan/60) {

						if (play_quran_mode) {
							forced_mode = true;
							play_quran_duration -= update_waktu_rate;
							forced_type = 6;
							if(square_mode) square_mode=false;
							set_img(8);
							if (play_quran_duration <= 0) {
								play_quran_duration = 0;
								play_quran_mode = false;
							}
						} else if (solat_time_pause || solatcalc.simulate_enabled) {
							forced_mode = true;
							if(square_mode) square_mode=false;
							forced_type = 4;
							set_img(1);
						}
						auto_play_quran_stopped = false;
						auto_play_mode = false;
					}
					// Autoplay starts only when not already forced or stopped, when enabled for
					// this day and prayer, and when time2solat in minutes is under
					// duration_prior_to_azan. It also needs solat_time_pause or a simulation.
					if (enable_autoplay_quran && !forced_mode && !auto_play_quran_stopped && auto_play_quran_day[day_index][duration_index] && solatcalc.time2solat/60 < duration_prior_to_azan && (solat_time_pause || solatcalc.simulate_enabled)) {
						if (!play_quran_mode) {
							forced_mode = true;
							auto_play_mode = true;
							forced_type = 7;
							if(square_mode) square_mode=false;
							set_img(6);
						} else {
							forced_mode = true;
							forced_type = 8;
							set_img(7);
							// When playback is already running, this shortens it to a 30 s
							// remainder.
							play_quran_duration = 30; // 30 seconds left
						}
					}

				}

				if (!forced_mode && !auto_play_mode) {
					if (!queue_display_mode) {
						// Above 45 s of remaining playback the full Quran layout is shown. At or
						// below 45 s the ending screen counts the rest down to 0.
						if (play_quran_mode && play_quran_duration > 45) {
							forced_mode = true;
							auto_play_mode = false;
							position_change(6);
							forced_type = 5;
							set_img(6);
							play_quran_duration -= update_waktu_rate;
						} else if (play_quran_mode) {
							forced_mode = true;
							forced_type = 6;
							if(square_mode) square_mode=false;
							play_quran_duration -= update_waktu_rate;

							set_img(7);
							if (play_quran_duration <= 0) {
								play_quran_duration = 0;
								play_quran_mode = false;
							}
						}
					} else if (play_quran_mode) {
						play_quran_duration = 0;
						play_quran_mode = false;
					}
				}

				// Image 5 is the default when nothing above forced a screen.
				if (!forced_mode) {
					set_img(5);
				}
				CountUpDownTime = solatcalc.ToTimeSec;
				if (swap_cal) {
					solatcalc.WaktuStr="Imsak";
					solatcalc.LapseStr="Isyak";
				}

				if (jso != null) {
					setup_source_coor(solatcalc.WaktuStr);
					ActiveAzanStr = solatcalc.WaktuStr;
				}
				ActiveAzanTime=solatcalc.NextTime;
			}

			// update prayer time labels
			tm.putText("imsak_value", solatcalc.JakimImsak);
			tm.putText("fajr_value", solatcalc.JakimSubuh);
			tm.putText("syuruk_value", solatcalc.JakimSyuruk);
			tm.putText("zohor_value", solatcalc.JakimZohor);
			tm.putText("asar_value", solatcalc.JakimAsar);
			tm.putText("maghrib_value", solatcalc.JakimMaghrib);
			tm.putText("isyak_value", solatcalc.JakimIsyak);
			tm.putText("dhuha_value", solatcalc.DhuhaTime);
			tm.putText("hijri_cal", solatcalc.hijri_date);
		}
	}
}

/*
 * Shows and edits one day's asthma diary: morning and evening peak-flow (PEF) readings, two
 * medication check marks, a set of symptoms, and a note with pictures. A date wheel picks the day.
 * loadDiary reads a per-year local cache and falls back to fetchDiary on the server, and fillForm
 * paints the record into the views. The views themselves hold the form state, and saveDiary reads
 * it back from them. Edits go through scheduleSave to handler message 5, whose saveDiary caches
 * the record as unsaved and sends it with saveToServer, which marks it saved when the server
 * accepts it. Otto bus events for login, logout, sync and note edits either send the same handler
 * messages or call load and save directly.
 */
package com.valderel.asthma.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.valderel.asthma.MyApplication;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.AsthmaDiaryFromData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.DiaryEditOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.ottomodel.MainTabSwitchOtto;
import com.valderel.asthma.ottomodel.SyncSuccessOtto;
import com.valderel.asthma.ottomodel.UpdateDiaryOtto;
import com.valderel.asthma.params.RecordDays;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.CustomTypefaceSpan;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DateUtil2;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.DiaryDrugView;
import com.valderel.asthma.view.DiarySySelectView;
import com.valderel.asthma.view.PefChangeDialog;
import com.valderel.asthma.widget.WheelRecordView;

import java.util.ArrayList;
import java.util.List;

public class DiaryFragment extends BaseFragment implements View.OnClickListener {

	private ProgressBar progressBar;
	private TextView statusView;
	private DiaryDrugView amDrug,pmDrug;
	private EditText amPefEdit,pmPefEdit;
	private TextView amPefHint,pmPefHint,pmPefByl;
	private TextView noSymptomView,coughView,wheezeView,wakeView,emergenciesView;
	private TextView remarksView;
	private BaseDialog symptomDialog;  //症状选择的弹出框
	private RelativeLayout symptomRoot;
	private DiarySySelectView noSymptomSelect,coughSelect,wheezeSelect,wakeSelect,emergenciesSelect;
	private TextView symptomCancel,symptomOk;
	private Typeface typeface;

	private WheelRecordView recordWheel;
	private TextView yearView;

    private String selectedDate, selectedYear;
	private String currentDate, currentMonth;
	private String notePicture = "";
	private int pendingCount = 0;
	private int maxNoteLength = 300;
    private int minSelectableIndex, maxSelectableIndex;
	private boolean hasNote = false,pendingLoad;
	private List<RecordDays> recordDays = new ArrayList<RecordDays>();
	private DateUtil2 dateUtil;
	private PefChangeDialog pefChangeDialog;
	private EventPost eventPost;

	private ImageView docImageView;

	/**
	 * Dispatches by message code: 3 reloads the selected day from the server and first sets it to
	 * today if it is empty, 4 clears the form and moves the wheel to today, and 5 saves the form
	 * for the selected day. The delayed save and status-hide runnables are also posted to this
	 * handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 3:
					if(!TextUtils.isEmpty(selectedDate)){
						// Case 3 goes straight to the server rather than through loadDiary, so the
						// local cache is not read here.
						fetchDiary(selectedDate);
					}else{
						selectedDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
						recordWheel.setSelectedDate(selectedDate);
						fetchDiary(selectedDate);
					}
					break;
				case 4:
					// Used when there is no user or on logout; only the views and the wheel
					// change, and the cache is left as it is.
					resetForm();
					selectedDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
					recordWheel.setSelectedDate(selectedDate);
					break;
				case 5:
					saveDiary(selectedDate);
					break;
			}
		}
	};

	/**
	 * Posts message 5 rather than saving directly, so every debounced save goes through the
	 * handler switch.
	 */
	private Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(5);
		}
	};

	/**
	 * Debounces saves: each call cancels the pending run and restarts a 1500 ms timer. Typing
	 * three digits with gaps under 1.5 s gives a single save 1.5 s after the last key.
	 */
	private void scheduleSave() {
		handler.removeCallbacks(saveRunnable);
		handler.postDelayed(saveRunnable, 1500L);
	}

	/**
	 * Posted by showSaveStatus to hide the status text one second after it appears.
	 */
	private Runnable hideStatusRunnable = new Runnable() {
		@Override
		public void run() {
			if(statusView.getVisibility() != View.INVISIBLE) {
				statusView.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Decides whether a record holds anything worth keeping: a symptom count or PEF reading above
	 * zero, either medication flag equal to 1, or a non-empty note. A numeric field that is null
	 * or not an integer counts as 0, because its NumberFormatException is caught. cacheDiary
	 * deletes records that fail this test, and loadDiary ignores them and asks the server instead.
	 */
	private boolean hasRecordedData(AsthmaDiaryFromData diaryFromData) {
		int cough = 0,wheeze = 0,wake = 0,emergencies = 0,pef1 = 0,pef2 = 0;
		try { cough = Integer.parseInt(diaryFromData.cough); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		try { wheeze = Integer.parseInt(diaryFromData.wheeze); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		try { wake = Integer.parseInt(diaryFromData.wake); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		try { emergencies = Integer.parseInt(diaryFromData.emergencies); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		try { pef1 = Integer.parseInt(diaryFromData.pef1); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		try { pef2 = Integer.parseInt(diaryFromData.pef2); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		int daylight = CommonUtils.parseInt(diaryFromData.daylightFlag);
		int night = CommonUtils.parseInt(diaryFromData.nightFlag);
		String note = diaryFromData.note;
		return cough > 0 || wheeze > 0 || wake > 0 || emergencies > 0 || pef1 > 0 || pef2 > 0 ||
				daylight == 1 || night == 1 || !TextUtils.isEmpty(note);
	}
    
	private void initViews() {
		pefChangeDialog=new PefChangeDialog(context, R.style.fullScreenDialogStyle);
		// One typeface loaded from assets is shared by both PEF fields, the year header and the
		// number in the variability label.
		typeface=Typeface.createFromAsset(context.getAssets(),"fonts/text_otf.otf");
		rootView.findViewById(R.id.dairy_main_ll).setOnClickListener(this);
		progressBar = (ProgressBar) rootView.findViewById(R.id.dairy_record_progressbar);
		statusView = (TextView) rootView.findViewById(R.id.dairy_record_progressbar_result_status);
		amDrug = (DiaryDrugView) rootView.findViewById(R.id.dairy_am_drug);
		amDrug.setOnClickListener(this);
		pmDrug = (DiaryDrugView) rootView.findViewById(R.id.dairy_pm_drug);
		pmDrug.setOnClickListener(this);
		amPefEdit = (EditText) rootView.findViewById(R.id.dairy_drug_record_pef_day);
		amPefEdit.setTypeface(typeface);		
		amPefHint = (TextView) rootView.findViewById(R.id.dairy_am_pef_hint_text);
		pmPefEdit = (EditText) rootView.findViewById(R.id.dairy_drug_record_pef_night);
		pmPefEdit.setTypeface(typeface);
		pmPefHint = (TextView) rootView.findViewById(R.id.dairy_pm_pef_hint_text);
		pmPefByl = (TextView) rootView.findViewById(R.id.dairy_pm_pef_byl_text);
		rootView.findViewById(R.id.dairy_am_pef_unit_text).setOnClickListener(this);
		rootView.findViewById(R.id.dairy_pm_pef_unit_text).setOnClickListener(this);
		rootView.findViewById(R.id.dairy_sy_show_ll).setOnClickListener(this);
		noSymptomView = (TextView) rootView.findViewById(R.id.dairy_sy_show_no_tv);
		coughView = (TextView) rootView.findViewById(R.id.dairy_sy_show_cough_tv);
		wheezeView = (TextView) rootView.findViewById(R.id.dairy_sy_show_wheeze_tv);
		wakeView = (TextView) rootView.findViewById(R.id.dairy_sy_show_wake_tv);
		emergenciesView = (TextView) rootView.findViewById(R.id.dairy_sy_show_emergencies_tv);
		remarksView = (TextView) rootView.findViewById(R.id.diary_remarks_tv);
		remarksView.setOnClickListener(this);
		recordWheel = (WheelRecordView) rootView.findViewById(R.id.dairy_drug_record_date_change);
		yearView = (TextView) rootView.findViewById(R.id.dairy_drug_record_date_year);
		yearView.setTypeface(typeface);
		docImageView = (ImageView) findView(R.id.diary_doc_img);

		// On confirm, asks the main screen over the event bus to switch to tab 1.
		pefChangeDialog.setCallback(new PefChangeDialog.PefChangeListener() {
			@Override
			public void onConfirmed() {
				eventPost.postObject(new MainTabSwitchOtto(1));
			}
		});
	}

	private void initListeners() {
		pendingLoad = false;
		dateUtil = DateUtil2.getInstance(context);
		selectedDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
		selectedYear = CommonUtils.formatCurrentTime("yyyy");
		initDate();
		// Selecting a day also overwrites currentDate, which onResume compares with today's date.
		// The server fetch runs only for a user whose patient id parses to a positive number.
		recordWheel.setOnWheelItemSelectedListener(new WheelRecordView.OnWheelItemSelectedListener() {
			@Override
			public void onWheelSelected(WheelRecordView wheel, int position) {
				List<RecordDays> list = wheel.getItems();
				selectedDate = list.get(position).getDate();
				selectedYear = list.get(position).getYear();
				currentDate = selectedDate;
				if(userInfo != null && CommonUtils.parseInt(userInfo.getPatientId()) > 0){
					fetchDiary(selectedDate);
				}
			}
			@Override
			public void onWheelScrolled(WheelRecordView wheel, int offset) {
				List<RecordDays> list = wheel.getItems();
				int year = CommonUtils.parseInt(list.get(offset).getYear());
				int month = CommonUtils.parseInt(list.get(offset).getMonth());
				// parseInt drops a leading zero, so a month stored as "03" is shown as 3.
				yearView.setText(year+"年"+month+"月");
			}
			@Override
			public void onWheelTouched() {
				// Clearing focus lets the focus listeners below see that a PEF field lost focus.
				clearFocus();
			}
		});
		// Leaving a PEF field schedules a save, which covers finishing an edit as well as typing.
		amPefEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					scheduleSave();
				}
			}
		});
		// Only changes made while the field has focus schedule a save. Text set by fillForm or
		// resetForm on an unfocused field therefore does not trigger a save of the data just
		// shown.
		amPefEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(amPefEdit.isFocused()) {
					scheduleSave();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		pmPefEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					scheduleSave();
				}
			}
		});
		pmPefEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(pmPefEdit.isFocused()) {
					scheduleSave();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// A second watcher on the same field handles the hint and the variability label. The label
		// is shown and updated only when both readings are above zero. Empty text shows the hint
		// again and hides the label.
		amPefEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					if (amPefHint.getVisibility() != View.GONE) {
						amPefHint.setVisibility(View.GONE);
					}
					int am,pm;
					try {
						am = Integer.valueOf(s.toString());
						if (am > 0) {
							String pmStr = pmPefEdit.getText().toString().trim();
							if(!TextUtils.isEmpty(pmStr)){
								pm = Integer.valueOf(pmStr);
								// 当早晚均大于0时，才能显示百分比
								if(pm>0){
									if (pmPefByl.getVisibility()!=View.VISIBLE) {
										pmPefByl.setVisibility(View.VISIBLE);
									}
									// The evening value goes first; the formula is symmetric, so
									// the order does not change the result.
									updatePefRate(pm, am);
								}
							}

						} else {
							// Clearing a zero entry runs both watchers again with empty text. The
							// first watcher schedules a save if the field has focus, and this one
							// then shows the hint and hides the label.
							amPefEdit.setText("");
							if (pmPefByl.getVisibility() != View.INVISIBLE) {
								pmPefByl.setVisibility(View.INVISIBLE);
							}
						}
					}  catch(ClassCastException ex) {
						ex.printStackTrace();
					}
				} else {
					if(pmPefByl.getVisibility() != View.INVISIBLE) {
						pmPefByl.setVisibility(View.INVISIBLE);
					}
					if (amPefHint.getVisibility() != View.VISIBLE) {
						amPefHint.setVisibility(View.VISIBLE);
					}		
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Mirrors the morning watcher for the evening field. The variability label sits in this
		// row but is driven by both fields.
		pmPefEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					if (pmPefHint.getVisibility() != View.GONE) {
						pmPefHint.setVisibility(View.GONE);
					}
					int am,pm;
					try {
						pm = Integer.valueOf(s.toString());
						if (pm > 0) {
							String amStr = amPefEdit.getText().toString().trim();
							if(!TextUtils.isEmpty(amStr)){
								am=Integer.valueOf(amStr);								
								// 只有当早晚均大于0时，才能显示百分比
								if(am>0){
									if (pmPefByl.getVisibility()!=View.VISIBLE) {
										pmPefByl.setVisibility(View.VISIBLE);
									}
									updatePefRate(pm, am);
								}
							}
						} else {
							pmPefEdit.setText("");
							if (pmPefByl.getVisibility() != View.INVISIBLE) {
								pmPefByl.setVisibility(View.INVISIBLE);
							}
						}
					} catch(ClassCastException ex){
						ex.printStackTrace();
					}
				} else {
					if(pmPefByl.getVisibility() != View.INVISIBLE) {
						pmPefByl.setVisibility(View.INVISIBLE);
					}
					if (pmPefHint.getVisibility() != View.VISIBLE){
						pmPefHint.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The preference reads as true when it is absent and is then stored as false, so only the
		// first run sees true.
		Boolean isEnterFirst = (Boolean) PrefsUtil.get(context, "enterFirst", true);
		if (isEnterFirst) {
			PrefsUtil.put(context, "enterFirst", false);
		}
		// The initial load runs only for a user with a positive patient id. Without a user,
		// onCreateView sends message 4 instead, and the login events load the day later.
		if(userInfo != null && CommonUtils.parseInt(userInfo.getPatientId()) > 0){
			loadDiary(selectedDate);
		}
	}

	/**
	 * Rebuilds the wheel around today. With current month M, the day list runs from day 1 of month
	 * M-1 to day 1 of month M+1, and DateUtil2 computes the selectable index bounds from that
	 * list. Today becomes both the selected and the current date again.
	 */
	private void initDate() {
		selectedDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
		selectedYear = CommonUtils.formatCurrentTime("yyyy");
		currentDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
		currentMonth = CommonUtils.formatCurrentTime("yyyy-MM");
		// queryDate is the first day of the month after the current one; it is the end of the day
		// list and the base for the upper bound.
		String queryDate = dateUtil.addMonths("yyyy-MM", currentMonth, 1) + "-01";
		recordDays = dateUtil.getDaysBetween("yyyy-MM-dd", dateUtil.addMonths("yyyy-MM", currentMonth, -1) + "-01", queryDate, currentDate);
		maxSelectableIndex = dateUtil.getUnrecordedDayCount("yyyy-MM", queryDate, recordDays);
		minSelectableIndex = dateUtil.getMonthDayCount("yyyy-MM", currentMonth, recordDays);
		recordWheel.setItems(recordDays);
		recordWheel.setMaxSelectableIndex(maxSelectableIndex);
		recordWheel.setMinSelectableIndex(minSelectableIndex);
		recordWheel.setAdditionCenterMark("");
		recordWheel.setSelectedDate(currentDate);
		String month = CommonUtils.formatCurrentTime("MM");
		char[] m = month.toCharArray();
		// Strips a leading zero by hand, so a two-digit month such as "07" is shown as 7 in the
		// header.
		if (m.length > 1 && ("" + m[0]).equals("0")) {
			month = "" + m[1];
		}
		yearView.setText(selectedYear + "年" + month + "月");
	}

	/**
	 * Returns the views to the empty state: no PEF text, both medication marks off, only the
	 * no-symptom summary showing, and the note placeholder. Because saveDiary reads symptoms from
	 * visibility and the note only when hasNote is true, this state saves as a record that
	 * hasRecordedData rejects.
	 */
	private void resetForm() {
		clearFocus();
		amPefEdit.setText("");
		pmPefEdit.setText("");
		amDrug.setChecked(false);
		pmDrug.setChecked(false);
		if(noSymptomView.getVisibility() != View.VISIBLE) {
			noSymptomView.setVisibility(View.VISIBLE);
		}
		if(coughView.getVisibility() != View.GONE) {
			coughView.setVisibility(View.GONE);
		}
		if(wheezeView.getVisibility() != View.GONE) {
			wheezeView.setVisibility(View.GONE);
		}
		if(wakeView.getVisibility() != View.GONE) {
			wakeView.setVisibility(View.GONE);
		}
		if(emergenciesView.getVisibility() != View.GONE) {
			emergenciesView.setVisibility(View.GONE);
		}
		// With hasNote false, saveDiary and the note editor ignore the placeholder text.
		hasNote = false;
		remarksView.setText("输入日记内容");
		remarksView.setTextColor(ContextCompat.getColor(context, R.color.diary_remarks_no_text));
		remarksView.setBackgroundResource(R.drawable.diary_sy_show_bg);
	}


    /**
     * Called before each network request: the spinner shows and any earlier status text is hidden.
     */
    private void showProgress() {
        if(progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (statusView.getVisibility() != View.INVISIBLE) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideProgress() {
		if(progressBar.getVisibility() != View.INVISIBLE) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		if(statusView.getVisibility() != View.INVISIBLE) {
			statusView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The status text appears only if it is not already visible. In that case a hide is scheduled
	 * one second later, replacing any pending hide. The spinner is hidden in every case, which
	 * lets saveToServer's success path return without calling hideProgress.
	 */
	private void showSaveStatus() {
		if(statusView.getVisibility() != View.VISIBLE) {
			statusView.setVisibility(View.VISIBLE);
			if (handler == null) {
				handler = new Handler();
			}
			handler.removeCallbacks(hideStatusRunnable);
			handler.postDelayed(hideStatusRunnable, 1000L);
		}
		if(progressBar.getVisibility() != View.INVISIBLE) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	private void hideKeyboardAll() {
		hideKeyboard(new EditText[]{});
	}
	
	/**
	 * Losing focus runs each field's focus listener, which schedules a save.
	 */
	private void clearFocus() {
		amPefEdit.clearFocus();
		pmPefEdit.clearFocus();
	}

	
	//保存日记信息到服务器
	private void saveToServer(final AsthmaDiaryFromData data){
		// Without a network nothing is sent. A record cached by saveDiary then keeps isSave false,
		// and loadDiary sends it again the next time that day loads from cache.
		if(!NetworkUtils.isNetworkAvailable(context)){
			showToast("");
			return;
		}
		String parmDiaryDate=data.diaryDate;
		String parmCough=data.cough;
		String parmWake=data.wake;
		String parmWheeze=data.wheeze;
		String parmLimitation=data.limitation;
		String parmOther=data.other;
		String parmControls=data.controls;
		String parmEmergencies=data.emergencies;
		String parmPef1=data.pef1;
		String parmPef2=data.pef2;
		String parmNote=data.note;
		String parmDaylightFlag=data.daylightFlag;
		String parmNightFlag=data.nightFlag;
		String parmNotePicture = data.notePicture;
		showProgress();
		ApiClient.getInstance(context).fetchAsthmaDiary(parmDiaryDate, parmCough, parmWake, parmWheeze, parmLimitation, parmOther,
				parmControls, parmEmergencies, parmPef1, parmPef2, parmNote, parmDaylightFlag, parmNightFlag, parmNotePicture,
				new retrofit2.Callback<AsthmaDiaryFromData>(){
					@Override
					public void onResponse(retrofit2.Call<AsthmaDiaryFromData> call, retrofit2.Response<AsthmaDiaryFromData> response) {
						if(response.isSuccessful()){
							AsthmaDiaryFromData result = response.body();
							// An errorCode of 0 means the server accepted the record. It is cached
							// again with isSave true so loadDiary will not resend it.
							if(CommonUtils.parseInt(result.errorCode) == 0){
								//已提交服务器
								data.isSave = true;
								cacheDiary(data);
								showSaveStatus();
								// Returning here skips hideProgress, because showSaveStatus has
								// already hidden the spinner.
								return;
							}else{
								showToast(ErrorMessages.getErrorMessage(result));
							}
						}
						// Reached after an unsuccessful HTTP response or a nonzero error code.
						hideProgress();
					}
					@Override
					public void onFailure(retrofit2.Call<AsthmaDiaryFromData> call, Throwable t) {
						showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
						hideProgress();
					}
		});
	}

	//从本地读取日记信息
	private void loadDiary(String dayTime) {
		// Clears the form first, so a day that turns out to be empty shows blank fields rather
		// than the previous day.
		resetForm();
		String json = "";
		try {
			// The cache is named by the diary prefix plus selectedYear and keyed by the date. Any
			// read exception leaves json empty, which leads to the server fetch below.
			json = DataCache.getNamedCache(context, CacheKeys.diaryCachePrefix + selectedYear).getString(dayTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsthmaDiaryFromData diaryFromData = null;
		boolean hasData = false;
		if(!TextUtils.isEmpty(json)){
			diaryFromData = (AsthmaDiaryFromData) JsonUtil.getInstance(context).fromJson(json, AsthmaDiaryFromData.class);
			// A cached entry that cannot be parsed or has no recorded data is treated as missing.
			if (diaryFromData != null && hasRecordedData(diaryFromData)){
				fillForm(diaryFromData);
				hasData = true;
			}
		}
		if(hasData) {
			if(!diaryFromData.isSave){
				saveToServer(diaryFromData); //有数据但没有保存，保存数据
			}
		}else {
			fetchDiary(dayTime); //没有内容，从网络申请
		}
	}
	
	/**
	 * Computes variability as the absolute difference divided by the mean, times 100, truncated to
	 * an int. For example, evening 400 and morning 500 give 100 / 450 × 100 = 22.2, shown as 22%
	 * with the middle background. Below 20 uses the first background, 20 to 30 the second, and
	 * above 30 the third.
	 */
	private void updatePefRate(int pefNight, int pefDay) {
		int tar = (int) ((Math.abs(pefNight - pefDay) / ((pefNight + pefDay) / 2.0f)) * 100);
		String sRate = "变异率："+tar+"%";
		pmPefByl.setText(sRate);
		SpannableString spannableString = new SpannableString(pmPefByl.getText());
		CustomTypefaceSpan customTypefaceSpan=new CustomTypefaceSpan("",typeface);
		// The span starts at index 4, after the four-character label "变异率：", so only the number
		// and the percent sign use the custom typeface.
		spannableString.setSpan(customTypefaceSpan,4, sRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		pmPefByl.setText(spannableString);
		if(tar<20){
			// Backgrounds change only while the label is visible; both callers make it visible
			// before calling.
			if(canShowPefTip()){
				pmPefByl.setBackgroundResource(R.drawable.dairy_pm_pef_byl_text_bg1);
			}
		}else if(tar>=20&&tar<=30){
			if(canShowPefTip()){
				pmPefByl.setBackgroundResource(R.drawable.dairy_pm_pef_byl_text_bg2);
			}
		}else if(tar>30){
			if(canShowPefTip()){
				pmPefByl.setBackgroundResource(R.drawable.dairy_pm_pef_byl_text_bg3);
			}
		}
	}

	private boolean canShowPefTip() {
		return pmPefByl.getVisibility() == View.VISIBLE;
	}

	/**
	 * Writes or deletes the day's cache entry. The cache name is the diary prefix plus
	 * CacheKeys.extractPrefix of the date, and the key is the date itself. A record with no
	 * recorded data removes the entry instead, so a cleared day asks the server on its next load.
	 * A serialization exception is caught, which leaves the previous entry in place.
	 */
	private void cacheDiary(AsthmaDiaryFromData data) {
		if(!hasRecordedData(data)){
			DataCache.getNamedCache(MyApplication.getContext(),
					CacheKeys.diaryCachePrefix + CacheKeys.extractPrefix(data.diaryDate)).remove(data.diaryDate);
			return;
		}
		try {
			String diaryDate = data.diaryDate;
			String judString = new Gson().toJson(data);
			if(!TextUtils.isEmpty(judString)){
				DataCache.getNamedCache(MyApplication.getContext(),
						CacheKeys.diaryCachePrefix + CacheKeys.extractPrefix(diaryDate)).putString(diaryDate, judString);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	//从服务器获取日记信息
	private void fetchDiary(String dayTime){
		// With no network, this returns before touching the form or the spinner.
		if(!NetworkUtils.isNetworkAvailable(context)){
			showToast("");
			return;
		}
		showProgress();
        ApiClient.getInstance(context).fetchAsthmaDiaryById(dayTime, new retrofit2.Callback<AsthmaDiaryFromData>(){
            @Override
            public void onResponse(retrofit2.Call<AsthmaDiaryFromData> call, retrofit2.Response<AsthmaDiaryFromData> response) {
                if(response.isSuccessful()){
                	AsthmaDiaryFromData diaryFromData = response.body();
					if(CommonUtils.parseInt(diaryFromData.errorCode) == 0){
						// The form is filled before the record is marked saved and cached;
						// cacheDiary drops a record with no content, so empty days leave no cache
						// entry.
						fillForm(diaryFromData);
						diaryFromData.isSave = true;
						cacheDiary(diaryFromData);
					}else{
						showToast(ErrorMessages.getErrorMessage(diaryFromData));
					}
                }
                // Runs on every response, whether or not it succeeded, so the spinner never stays
                // up after a reply.
                hideProgress();
            }
            @Override
            public void onFailure(retrofit2.Call<AsthmaDiaryFromData> call, Throwable t) {
            	hideProgress();
				showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
            }
        });
	}
	
	//呈现日记信息
	private void fillForm(AsthmaDiaryFromData diaryFromData) {
		// A null record leaves the form as it was. Fields that are null or not integers count as
		// 0, so they show as no symptom, an empty PEF field or an unchecked mark.
		if(diaryFromData == null) {
			return;
		}
		int cough = 0,wheeze = 0,wake = 0,emergencies = 0,pef1 = 0,pef2 = 0;
		try { cough = Integer.parseInt(diaryFromData.cough); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		setViewVisible(cough > 0, coughView);
		try { wheeze = Integer.parseInt(diaryFromData.wheeze); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		setViewVisible(wheeze > 0, wheezeView);
		try { wake = Integer.parseInt(diaryFromData.wake); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		setViewVisible(wake > 0, wakeView);
		try { emergencies = Integer.parseInt(diaryFromData.emergencies); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		setViewVisible(emergencies > 0, emergenciesView);
		// The no-symptom summary shows exactly when all four symptom counts are 0 or less.
		setViewVisible(cough <= 0 && wheeze <= 0 && wake <= 0 && emergencies <= 0, noSymptomView);
		try { pef1 = Integer.parseInt(diaryFromData.pef1); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		// A zero reading shows as empty text, which lets the display watcher show the hint
		// instead.
		amPefEdit.setText(pef1 > 0 ? "" + pef1: "");
		try { pef2 = Integer.parseInt(diaryFromData.pef2); } catch (NumberFormatException ex) { ex.printStackTrace(); }
		pmPefEdit.setText(pef2 > 0 ? "" + pef2: "");
		String note = diaryFromData.note;
		if(TextUtils.isEmpty(note)) {
			hasNote = false;
			remarksView.setText("输入日记内容");
			remarksView.setTextColor(ContextCompat.getColor(context, R.color.diary_remarks_no_text));
			remarksView.setBackgroundResource(R.drawable.diary_sy_show_bg);
		}else {
			hasNote = true;
			remarksView.setText(note);
			remarksView.setTextColor(ContextCompat.getColor(context, R.color.diary_remarks_have_text));
			remarksView.setBackgroundColor(ContextCompat.getColor(context , R.color.transparent));
		}
		int daylight = CommonUtils.parseInt(diaryFromData.daylightFlag);
		amDrug.setChecked(daylight == 1);
		int night = CommonUtils.parseInt(diaryFromData.nightFlag);
		pmDrug.setChecked(night == 1);
		// notePicture is kept in a field so saveDiary and the note editor can pass it on; null
		// becomes empty.
		notePicture = TextUtils.isEmpty(diaryFromData.notePicture) ? "" : diaryFromData.notePicture;
		docImageView.setVisibility(TextUtils.isEmpty(notePicture) ? View.GONE : View.VISIBLE);
	}
	
	//将日记信息保存到本地和服务器
	private void saveDiary(String datetime) {
		// Symptom flags come from which summary views are visible, because the views are the only
		// store of the chosen symptoms.
		String cough = coughView.getVisibility() == View.VISIBLE ? "1" : "0";
		String wheeze = wheezeView.getVisibility() == View.VISIBLE ? "1" : "0";
		String wake = wakeView.getVisibility() == View.VISIBLE ? "1" : "0";
		String emergencies = emergenciesView.getVisibility() == View.VISIBLE ? "1" : "0";
		String pef1 = amPefEdit.getText().toString();
		String pef2 = pmPefEdit.getText().toString();
		// The note is used only when hasNote is true, so the placeholder text is never saved.
		String note = !hasNote ? "" : remarksView.getText().toString();
		if(TextUtils.isEmpty(pef1)) {
			pef1 = "0";
		}
		if(TextUtils.isEmpty(pef2)) {
			pef2 = "0";
		}
		if(TextUtils.isEmpty(note)) {
			note = "";
		}
		String daylightFlag = amDrug.getChecked() ? "1" : "0";
		String nightFlag = pmDrug.getChecked() ? "1" : "0";
		AsthmaDiaryFromData diaryFromData = new AsthmaDiaryFromData();
		diaryFromData.errorCode = "0";
		diaryFromData.errorMsg = "";
		diaryFromData.diaryDate = datetime;
		diaryFromData.cough = cough;
		diaryFromData.wake = wake;
		diaryFromData.wheeze = wheeze;
		// Limitation and other have no control on this screen and are always sent as "0".
		diaryFromData.limitation = "0";
		diaryFromData.other = "0";
		diaryFromData.emergencies = emergencies;
		diaryFromData.pef1 = pef1;
		diaryFromData.pef2 = pef2;
		diaryFromData.note = note;
		diaryFromData.daylightFlag = daylightFlag;
		diaryFromData.nightFlag = nightFlag;
		diaryFromData.isSave = false; //保存还没到服务器
		diaryFromData.notePicture = notePicture;
		// The record is cached as unsaved before the server call, so an edit survives a failed
		// upload and loadDiary sends it again later.
		cacheDiary(diaryFromData);
		saveToServer(diaryFromData);
	}
	
	/**
	 * Hidden views use GONE so that symptom summaries not shown take no space in the row.
	 */
	private void setViewVisible(boolean visible, TextView view) {
		if(visible) {
			if(view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}else {
			if(view.getVisibility() != View.GONE) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Flips one symptom and recomputes the no-symptom choice. With only cough selected, tapping
	 * cough clears it and no-symptom becomes selected again.
	 */
	private void toggleSymptom(DiarySySelectView view) {
		view.setSelect(!view.getSelect());
		noSymptomSelect.setSelect(!coughSelect.getSelect() && !wheezeSelect.getSelect() &&
				!wakeSelect.getSelect() && !emergenciesSelect.getSelect());
	}

	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused, so the views and listeners are set up
		// only once.
		if(rootView==null) {
			rootView = inflater.inflate(R.layout.asthma_diary_new_layout, container, false);
        	initViews();
        	initListeners();
		}
		// Each time the view is returned, a missing user clears the form through message 4, and a
		// pending load resets the form and fetches through message 3.
		if(userInfo == null) {
			handler.sendEmptyMessage(4);
		} else if(pendingLoad) {
			pendingLoad = false;
			resetForm();
			handler.sendEmptyMessage(3);
		}
		return rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		if(rootView == null){ return; }
		//系统日期与当前日期一致时，刷新日历
		String systemTime= CommonUtils.formatCurrentTime("yyyy-MM-dd");
		// Wheel selection also overwrites currentDate, so this refresh runs only when the selected
		// day equals today. It then rebuilds the wheel and fetches again for a signed-in user.
		if( TextUtils.isEmpty(systemTime) || TextUtils.isEmpty(currentDate) ||
				!systemTime.equals(currentDate) ) { return; }
		initDate();
		if(userInfo != null) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing focus on stop lets a focused PEF field's focus listener schedule its save.
		clearFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	//显示症状Dialog
	public void showSymptomDialog(){
		// Builds the dialog and its select views on first use, and builds a fresh one if the
		// existing dialog is still showing. Otherwise the same dialog and its selections are
		// reused. The select views are fields, so onClick can set them only after this has run at
		// least once.
		if(symptomDialog == null || symptomDialog.isShowing()){
			symptomDialog = new BaseDialog(context,R.style.fullScreenWhiteDialogStyle);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View rootView = layoutInflater.inflate(R.layout.diary_dialog_sy_select_layout, null);
			symptomRoot = (RelativeLayout) rootView.findViewById(R.id.diary_sy_window_rl);
			symptomCancel = (TextView)rootView.findViewById(R.id.diary_sy_window_cancel);
			symptomOk = (TextView)rootView.findViewById(R.id.diary_sy_window_ok);
			noSymptomSelect = (DiarySySelectView)rootView.findViewById(R.id.diary_sy_window_no_sy);
			coughSelect = (DiarySySelectView)rootView.findViewById(R.id.diary_sy_window_cough);
			wheezeSelect = (DiarySySelectView)rootView.findViewById(R.id.diary_sy_window_wheeze);
			wakeSelect = (DiarySySelectView)rootView.findViewById(R.id.diary_sy_window_wake);
			emergenciesSelect = (DiarySySelectView) rootView.findViewById(R.id.diary_sy_window_emergencies);
			symptomRoot.setOnClickListener(this);
			symptomCancel.setOnClickListener(this);
			symptomOk.setOnClickListener(this);
			noSymptomSelect.setOnClickListener(this);
			coughSelect.setOnClickListener(this);
			wheezeSelect.setOnClickListener(this);
			wakeSelect.setOnClickListener(this);
			emergenciesSelect.setOnClickListener(this);
			symptomDialog.setContentView(rootView);
		}
		symptomDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dairy_am_drug:
				clearFocus();
				hideKeyboardAll();
				amDrug.setChecked(!amDrug.getChecked());
				scheduleSave();
				break;
			case R.id.dairy_pm_drug:
				clearFocus();
				hideKeyboardAll();
				pmDrug.setChecked(!pmDrug.getChecked());
				scheduleSave();
				break;
			case R.id.dairy_sy_show_ll:
				clearFocus();
				showSymptomDialog();
				// Seeds the dialog from the summary views. Changes made in the dialog are copied
				// back only on OK.
				if(noSymptomView.getVisibility() != View.VISIBLE) {
					noSymptomSelect.setSelect(false);
					coughSelect.setSelect(coughView.getVisibility() == View.VISIBLE);
					wheezeSelect.setSelect(wheezeView.getVisibility() == View.VISIBLE);
					wakeSelect.setSelect(wakeView.getVisibility() == View.VISIBLE);
					emergenciesSelect.setSelect(emergenciesView.getVisibility() == View.VISIBLE);
				} else {
					noSymptomSelect.setSelect(true);
					coughSelect.setSelect(false);
					wheezeSelect.setSelect(false);
					wakeSelect.setSelect(false);
					emergenciesSelect.setSelect(false);
				}
				break;
			case R.id.diary_sy_window_no_sy:
				// Choosing no symptom clears every other choice.
				noSymptomSelect.setSelect(true);
				coughSelect.setSelect(false);
				wheezeSelect.setSelect(false);
				wakeSelect.setSelect(false);
				emergenciesSelect.setSelect(false);
				break;
			case R.id.diary_sy_window_cough:
				toggleSymptom(coughSelect);
				break;
			case R.id.diary_sy_window_wheeze:
				toggleSymptom(wheezeSelect);
				break;
			case R.id.diary_sy_window_wake:
				toggleSymptom(wakeSelect);
				break;
			case R.id.diary_sy_window_emergencies:
				toggleSymptom(emergenciesSelect);
				break;
			case R.id.diary_sy_window_cancel:
			// Cancel and a tap on the dialog backdrop dismiss it without copying the choices back.
			case R.id.diary_sy_window_rl:
				symptomDialog.dismiss();
				break;
			case R.id.diary_sy_window_ok:
				// Copies the dialog choices to the summary views, which saveDiary reads, and then
				// schedules a save.
				if(noSymptomSelect.getSelect()) {
					setViewVisible(true, noSymptomView);
					setViewVisible(false, coughView);
					setViewVisible(false, wheezeView);
					setViewVisible(false, wakeView);
					setViewVisible(false, emergenciesView);
				}else {
					setViewVisible(false, noSymptomView);
					setViewVisible(coughSelect.getSelect(), coughView);
					setViewVisible(wheezeSelect.getSelect(), wheezeView);
					setViewVisible(wakeSelect.getSelect(), wakeView);
					setViewVisible(emergenciesSelect.getSelect(), emergenciesView);
				}
				scheduleSave();
				symptomDialog.dismiss();
				break;
			case R.id.dairy_main_ll:
				clearFocus();
				hideKeyboardAll();
				break;
			case R.id.diary_remarks_tv:
				// Passes the note only when hasNote is true, so the editor does not open with the
				// placeholder as content.
				String note = hasNote ? remarksView.getText().toString().trim() : "";
				ActivityLauncher.startDiaryEditActivity(context, note, notePicture);
				break;
		}
	}

	@Subscribe
	public void diaryEditEvent(DiaryEditOtto otto) {
		String content = otto.getContent();
		notePicture = otto.getPicUrls();
		hasNote = true;
		remarksView.setText(content);
		docImageView.setVisibility(TextUtils.isEmpty(notePicture) ? View.GONE : View.VISIBLE);
		saveDiary(selectedDate);
	}

	@Subscribe
	public void diaryUpdateEvent(UpdateDiaryOtto otto) {
		// Reformatting with the same pattern normalizes the date string for comparison with
		// selectedDate. Removing the cache entry makes loadDiary miss the cache and fetch the
		// updated record from the server.
		String dayTime = CommonUtils.reformatDate("yyyy-MM-dd", "yyyy-MM-dd", otto.getOriginDiaryDate());
		if(dayTime.equals(selectedDate)) {
			DataCache.getNamedCache(context, CacheKeys.diaryCachePrefix + selectedYear).remove(dayTime);
			loadDiary(selectedDate);
		}
	}

	@Subscribe
	public void exitsLogin(ExitLoginOtto otto){
		// Clearing userInfo makes onCreateView send message 4 again whenever the view is returned
		// until a login happens.
		userInfo = null;
		handler.sendEmptyMessage(4);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bus registration spans onCreate to onDestroy, which is longer than the view's lifetime.
		eventPost = new EventPost();
		eventPost.busRegister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(eventPost != null){
			eventPost.busUnregister(this);
		}
	}


	@Subscribe
	public void loginStatus(UserInfoDbModel userInfoDbModel) {}

	@Subscribe
	public void loginSuccess(LoginEnterTypeOtto otto) {
		// After login the selected day, or today if none is selected, is fetched from the server.
		handler.sendEmptyMessage(3);
	}

	@Subscribe
	public void syncSuccessEvent(SyncSuccessOtto syncSuccessOtto){
		// A null event or a failed sync is ignored; a successful sync fetches the selected day
		// again.
		if(syncSuccessOtto == null) return;
		if(syncSuccessOtto.isSyncSuccess() ){
			handler.sendEmptyMessage(3);
		}
	}
}

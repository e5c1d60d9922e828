/*
 * Static helpers that open each screen of the app. Each method builds an explicit Intent for one
 * Activity class, puts in the extras that screen reads under fixed string keys, and starts it.
 * Methods that take a requestCode start the target for a result, so the answer comes back to the
 * calling Activity's onActivityResult with that code; the requestCode_ and resultCode_ constants
 * supply these numbers. Most methods cast the Context to Activity and then call
 * overridePendingTransition with the slide-in-from-right pair, so they must be given an Activity.
 * Apart from toCaptureActivity, the Intent passes through one shared static field that each call
 * overwrites.
 */
package com.dalralio.musictherapy;

import Bean.ArticleVo_Entity;
import Bean.TestLogVo_Entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import com.dalralio.musictherapy.activity.AboutUs;
import com.dalralio.musictherapy.activity.AddRemind;
import com.dalralio.musictherapy.activity.ArticleDetailActivity2;
import com.dalralio.musictherapy.activity.BigImgBrowse;
import com.dalralio.musictherapy.activity.BuyCureActivity;
import com.dalralio.musictherapy.activity.BuyingActivity;
import com.dalralio.musictherapy.activity.CashOutActivity;
import com.dalralio.musictherapy.activity.ChargesDetailActivity;
import com.dalralio.musictherapy.activity.EarTestPrepare;
import com.dalralio.musictherapy.activity.EarTestingActivity2;
import com.dalralio.musictherapy.activity.FeedbackActivity;
import com.dalralio.musictherapy.activity.IntroduceActivity;
import com.dalralio.musictherapy.activity.LoginActivity;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MessageDetailActivity;
import com.dalralio.musictherapy.activity.MessageimActivity;
import com.dalralio.musictherapy.activity.MuiscListActivity;
import com.dalralio.musictherapy.activity.MusicStoreListActivity;
import com.dalralio.musictherapy.activity.MyDataActivity;
import com.dalralio.musictherapy.activity.MyWebActivity;
import com.dalralio.musictherapy.activity.PatientDetialActivity;
import com.dalralio.musictherapy.activity.PhoneBindActivity;
import com.dalralio.musictherapy.activity.PlayingActivity;
import com.dalralio.musictherapy.activity.PrivilegePrivacyActivity;
import com.dalralio.musictherapy.activity.QuestionWeb2Activity;
import com.dalralio.musictherapy.activity.RechargeActivity;
import com.dalralio.musictherapy.activity.RecommendDoctorActivity;
import com.dalralio.musictherapy.activity.RecordMusicActivity;
import com.dalralio.musictherapy.activity.RegisteredAccountActivity;
import com.dalralio.musictherapy.activity.RepertoryRemind;
import com.dalralio.musictherapy.activity.SeekPasswordActivity;
import com.dalralio.musictherapy.activity.SelectClassify;
import com.dalralio.musictherapy.activity.SelectVoiceActivity;
import com.dalralio.musictherapy.activity.SongListActivity;
import com.dalralio.musictherapy.activity.TestResultsActivity;
import com.dalralio.musictherapy.activity.TherapeuticSchedule;
import com.dalralio.musictherapy.activity.TimeCloseActivity;
import com.dalralio.musictherapy.activity.TinnitusTestActivity;
import com.dalralio.musictherapy.model.CureInfo;
import com.dalralio.musictherapy.model.DoctorPatientModel;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.model.RemindModel;
import com.vondear.rxfeature.activity.ActivityScanerCode;
import com.vondear.rxtool.RxActivityTool;

/**
 * 页面跳转管理类.
 */
public class ActivityJumpManager {
	/**
	 * Each jump method overwrites this with a fresh Intent before reading it, and reads it only
	 * within that same call, so no value carries over from one call to the next.
	 */
	private static Intent intent;
	/**
	 * Request codes are handed to the methods below and come back unchanged to the caller's
	 * onActivityResult, where the caller matches on them.
	 */
	public static final int requestCode_userFragment_to_login = 1;
	public static final int requestCode_to_capture = 2;
	public static final int requestCode_to_selectphoto = 3;
	public static final int requestCode_to_camera = 4;
	public static final int requestCode_to_login = 5;
	public static final int requestCode_myFragment_to_selectphoto = 6;
	public static final int requestCode_myFragment_to_camera = 7;
	public static final int requestCode_myFragment_to_photocut = 8;
	public static final int requestCode_to_earTesting = 11;			
	public static final int requestCode_to_tinnitusTest = 12;	
	public static final int requestCode_to_testResults = 13;	
	public static final int requestCode_curefragement_to_login = 14;	
	public static final int requestCode_cure_to_earTestPrepare = 15;	
	public static final int requestCode_first_to_earTestPrepare = 16;	
	public static final int requestCode_to_timeclose = 17;
	public static final int requestCode_to_buyCure = 18;
	public static final int requestCode_to_remindSelectGoods = 20;
	public static final int requestCode_to_AddRemind = 21;
	public static final int requestCode_to_voice = 22;
	public static final int requestCode_to_record = 23;
	public static final int requestCode_to_questionnaireSurvey = 10;
	public static final int requestCode_to_doc = 24;
	public static final int requestCode_to_toMyData = 25;
	public static final int requestCode_to_selectClissify = 30;
	public static final int requestCode_to_phoneBind = 30;

    
	/**
	 * Result codes. 100 and 101 stay clear of the platform's RESULT_CANCELED (0), RESULT_OK (-1)
	 * and RESULT_FIRST_USER (1), so a handler can tell them apart from the defaults.
	 */
	public static final int resultCode_ok = 100;
	public static final int resultCode_to_cure = 101;

	/**
	 * Uses the Context only to start the Intent, with no cast and no transition override, so any
	 * Context that can start activities will do.
	 */
	public static void toAppMainActivity(Context mContext) {
		intent = new Intent(mContext, MainActivity.class);
		//clear top activity ,its main activity like called finish
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags above replaced every flag, so SINGLE_TOP is OR-ed in here. Together with
		// CLEAR_TOP, an existing MainActivity in the task has all activities above it finished and
		// gets this Intent through onNewIntent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * SINGLE_TOP stops a second copy from stacking when IntroduceActivity is already on top; the
	 * Intent then goes to the existing copy's onNewIntent.
	 */
	public static void toIntroduceActivity(Context mContext) {
		intent = new Intent(mContext,IntroduceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * Same single-top launch as toIntroduceActivity, also with no cast and no slide animation.
	 */
	public static void toPrivilegePrivacyActivity(Context mContext) {
		intent = new Intent(mContext,PrivilegePrivacyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * The Context must be an Activity, since it is cast to start LoginActivity for a result; the
	 * outcome reaches that Activity's onActivityResult with requestCode (for example
	 * requestCode_to_login, 5). overridePendingTransition only affects the transition when it is
	 * called right after a startActivity call, which is why every method here places it on the
	 * next line.
	 */
	public static void toLoginActivity(Context mContext, int requestCode) {
		intent = new Intent(mContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * The from argument is stored under the key "form", so SeekPasswordActivity has to read "form"
	 * with getIntExtra to get it back.
	 */
	public static void toSeekPasswordActivity(Context mContext, int from) {
		intent = new Intent(mContext,SeekPasswordActivity.class);
		intent.putExtra("form",from);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * Opens the same screen as toRegisteredAccountActivity but puts no "phone" extra, so a
	 * getStringExtra("phone") there yields null.
	 */
	public static void toRegisterActivity(Context mContext) {
		intent = new Intent(mContext, RegisteredAccountActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	public static void toRegisteredAccountActivity(Context mContext,String phone) {
		intent = new Intent(mContext, RegisteredAccountActivity.class);
		intent.putExtra("phone",phone);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * Starts the rxfeature scanner screen inline, without touching the shared intent field and
	 * without a transition override. The scan result comes back to the Activity's onActivityResult
	 * under requestCode (e.g. requestCode_to_capture, 2).
	 */
	public static void toCaptureActivity(Context mContext, int requestCode) {
		((Activity) mContext).startActivityForResult(new Intent(mContext, ActivityScanerCode.class), requestCode);
	}

	/**
	 * Like toAppMainActivity, this only calls startActivity on the Context, so it needs no cast
	 * and plays no slide animation.
	 */
	public static void toPlayingActivity(Context mContext) {
		intent = new Intent(mContext, PlayingActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * classifyId is put as a String here, while toMuiscListActivity puts the same key as an int.
	 * Each receiver must read the type its sender wrote, because a Bundle lookup with the wrong
	 * type returns the default.
	 */
	public static void toMuiscStoreListActivity(Context mContext, String classifyId,String classifyTitle) {
		intent = new Intent(mContext, MusicStoreListActivity.class);
		intent.putExtra("classifyId", classifyId);
		intent.putExtra("classifyTitle", classifyTitle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * No extras are sent; the recording screen reports back only through onActivityResult with
	 * requestCode.
	 */
	public static void toRecordMusicActivity(Context mContext, int requestCode) {
		intent = new Intent(mContext, RecordMusicActivity.class);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toMyDataActivity(Context mContext, int requestCode) {
		intent = new Intent(mContext, MyDataActivity.class);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * current_model is a long extra, so TimeCloseActivity must read it with getLongExtra;
	 * getIntExtra on this key would return its default instead.
	 */
	public static void toTimeCloseActivity(Context mContext, long current_model, int requestCode) {
		intent = new Intent(mContext, TimeCloseActivity.class);
		intent.putExtra("current_model", current_model);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toRepertoryRemind(Context mContext) {
		intent = new Intent(mContext, RepertoryRemind.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * A null remindInfo skips the extra, so AddRemind finds no "remindInfo" key. A non-null one
	 * goes through putExtra, which needs RemindModel to be Serializable or Parcelable to compile.
	 */
	public static void toAddRemind(Context mContext, RemindModel remindInfo, int requestCode) {
		intent = new Intent(mContext, AddRemind.class);
		if (remindInfo != null) intent.putExtra("remindInfo", remindInfo);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toAboutUs(Context mContext) {
		intent = new Intent(mContext, AboutUs.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	/**
	 * Opens TinnitusTestActivity plainly, without the "currentEar" extra and without the result
	 * that the three-argument overload asks for.
	 */
	public static void toTinnitusTestActivity(Context mContext) {
		intent = new Intent(mContext, TinnitusTestActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * All three extras are always set, with type as an int. toServiceWebActivity opens the same
	 * screen without "type", so a getIntExtra there falls back to the default the receiver passes.
	 */
	public static void toMyWebActivity(Context mContext, String link, String title, int type) {
		intent = new Intent(mContext, MyWebActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("link", link);
		intent.putExtra("title", title);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * The service page opens in MyWebActivity, the same screen under its other name: the same
	 * "link" and "title" extras, no "type" (so -1, the full footer).
	 */
	public static void toServiceWebActivity(Context mContext, String link, String title) {
		intent = new Intent(mContext, MyWebActivity.class);
		intent.putExtra("link", link);
		intent.putExtra("title", title);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * The article is wrapped in a Bundle as a Serializable under "Article" (capital A), so
	 * ArticleDetailActivity2 reads it back from its extras with that exact key.
	 */
	public static void toArticleDetailActivity2(Context mContext, ArticleVo_Entity article) {
		intent = new Intent(mContext, ArticleDetailActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Article", article);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * record and needUpload travel in one Bundle under "record" and "needUpload". The Record
	 * overload below builds a TestLogVo_Entity and ends here, so both paths give the result screen
	 * the same extras.
	 */
	public static void toTestResultsActivity(Context mContext, int requestCode, TestLogVo_Entity record, boolean needUpload) {
		intent = new Intent(mContext, TestResultsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("record", record);
		bundle.putBoolean("needUpload", needUpload);
		intent.putExtras(bundle);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * An old-style record (model.Record) is carried over into a TestLogVo_Entity, the type
	 * TestResultsActivity reads: hearing records, describes and tinnitus dB/Hz.
	 */
	public static void toTestResultsActivity(Context mContext, int requestCode, Record record, boolean needUpload) {
		TestLogVo_Entity entity = new TestLogVo_Entity();
		// Each hearing list is copied into a new ArrayList only when it is present, and record
		// itself must not be null. A null list leaves the entity's field as its constructor set
		// it.
		if (record.getLeftRecord() != null) entity.setLeftRecord(new ArrayList<HZandDBInfo>(record.getLeftRecord()));
		if (record.getRightRecord() != null) entity.setRightRecord(new ArrayList<HZandDBInfo>(record.getRightRecord()));
		entity.setLeftTestDescribe(record.getLeftTestDescribe());
		entity.setRightTestDescribe(record.getRightTestDescribe());
		// getTinnitusLeftInfo and getTinnitusRightInfo are dereferenced with no check, so both
		// must be non-null. If these values are floating, the (int) casts truncate toward zero: a
		// frequency of 1000.7 becomes 1000 and a volume of -5.5 becomes -5.
		entity.setLeft_volume((int) record.getTinnitusLeftInfo().getDb());
		entity.setLeft_frequency((int) record.getTinnitusLeftInfo().getHz());
		entity.setRight_volume((int) record.getTinnitusRightInfo().getDb());
		entity.setRight_frequency((int) record.getTinnitusRightInfo().getHz());
		// Hands off to the entity overload, which writes the shared intent field and starts
		// TestResultsActivity for a result.
		toTestResultsActivity(mContext, requestCode, entity, needUpload);
	}

	public static void toEarTestPrepare(Context mContext, int requestCode) {
		intent = new Intent(mContext, EarTestPrepare.class);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toNewQuestionnaireSurvey(Context mContext, int requestCode) {
		intent = new Intent(mContext, QuestionWeb2Activity.class);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toEarTestingActivity(Context mContext, int currentEar, int requestCode) {
		intent = new Intent(mContext, EarTestingActivity2.class);
		intent.putExtra("currentEar", currentEar);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	public static void toTinnitusTestActivity(Context mContext, int currentTinnitus, int requestCode) {
		intent = new Intent(mContext, TinnitusTestActivity.class);
		// The tinnitus value is stored under "currentEar", the same key the ear test uses, so
		// TinnitusTestActivity reads "currentEar" to get it.
		intent.putExtra("currentEar", currentTinnitus);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * A plain start with no extras; the four-argument overload adds "type" and "name" and waits
	 * for a result.
	 */
	public static void toSelectVoiceActivity(Context mContext) {
		intent = new Intent(mContext, SelectVoiceActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	/**
	 * The recording name is stored under the key "name".
	 */
	public static void toSelectVoiceActivity(Context mContext,int requestCode,int type,String recordName ) {
		intent = new Intent(mContext, SelectVoiceActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("name", recordName);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	/**
	 * Opens the same RechargeActivity as toRechargeActivity but with neither JiFen extra, so that
	 * screen sees whatever defaults it passes to getIntExtra.
	 */
	public static void toHuiYuanChongZhiActivity(Context mContext) {
		intent = new Intent(mContext, RechargeActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * Points recharge (old points packages). chapterJiFen is the price of the package that could
	 * not be bought and userJiFen the user's points; -1,-1 when opened without a package.
	 */
	public static void toRechargeActivity(Context mContext, int chapterJiFen, int userJiFen) {
		intent = new Intent(mContext, RechargeActivity.class);
		intent.putExtra("chapterJiFen", chapterJiFen);
		intent.putExtra("userJiFen", userJiFen);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toPhoneBindActivity(Context mContext, int requestCode) {
		intent = new Intent(mContext, PhoneBindActivity.class);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toFeedbackActivity(Context mContext) {
		intent = new Intent(mContext, FeedbackActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * A negative requestCode (-1) opens the screen without waiting for a result.
	 */
	public static void toBuyCureActivity(Context mContext, int requestCode) {
		intent = new Intent(mContext, BuyCureActivity.class);
		// Zero counts as a result request: requestCode 0 goes to startActivityForResult, and only
		// values below zero take the plain start. The transition call after the if still casts, so
		// an Activity is needed either way.
		if (requestCode >= 0) {
			((Activity) mContext).startActivityForResult(intent, requestCode);
		} else {
			mContext.startActivity(intent);
		}
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * cureInfo goes in as one extra under "CureInfo", so CureInfo must be Serializable or
	 * Parcelable for this putExtra to compile.
	 */
	public static void toBuyingActivity(Context mContext, CureInfo cureInfo) {
		intent = new Intent(mContext, BuyingActivity.class);
		intent.putExtra("CureInfo", cureInfo);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * balance is the amount that can be cashed out, read as "cash_can".
	 */
	public static void toCashOutActivity(Context mContext, String balance) {
		intent = new Intent(mContext, CashOutActivity.class);
		intent.putExtra("cash_can", balance);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * type 1 = income details, 2 = cash-out details.
	 */
	public static void toChargesDetailActivity(Context mContext, int type) {
		intent = new Intent(mContext, ChargesDetailActivity.class);
		intent.putExtra("type", type);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * The keys carry an m prefix, "mcontent" and "mtitle", and MessageDetailActivity must match
	 * them exactly.
	 */
	public static void toMessageDetailActivity(Context mContext, String content, String title) {
		intent = new Intent(mContext, MessageDetailActivity.class);
		intent.putExtra("mcontent", content);
		intent.putExtra("mtitle", title);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * Uses the same "uid" and "patient" extras as toPatientDetialActivity, so both screens read
	 * the pair with the same keys.
	 */
	public static void toMessageimActivity(Context mContext, String uid, DoctorPatientModel patient) {
		intent = new Intent(mContext, MessageimActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("patient", patient);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toPatientDetialActivity(Context mContext, String uid, DoctorPatientModel patient) {
		intent = new Intent(mContext, PatientDetialActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("patient", patient);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * code is the doctor code currently bound, read as "code".
	 */
	public static void toRecommendDoctorActivity(Context mContext, int requestCode, String code) {
		intent = new Intent(mContext, RecommendDoctorActivity.class);
		intent.putExtra("code", code);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * classifyId is stored as an int, the type MuiscListActivity reads.
	 */
	public static void toMuiscListActivity(Context mContext, int classifyId, String classifyTitle) {
		// Uses the same keys as toMuiscStoreListActivity, but classifyId is an int here, so the
		// two receivers read it with different getters.
		intent = new Intent(mContext, MuiscListActivity.class);
		intent.putExtra("classifyId", classifyId);
		intent.putExtra("classifyTitle", classifyTitle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * classifyId stays a String here, as in toMuiscStoreListActivity.
	 */
	public static void toSongListActivity(Context mContext, String classifyId) {
		intent = new Intent(mContext, SongListActivity.class);
		intent.putExtra("classifyId", classifyId);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toSelectClassify(Context mContext, ArrayList<Localmusicmodel> listMusic, int requestCode) {
		intent = new Intent(mContext, SelectClassify.class);
		// Sent as a parcelable ArrayList, so Localmusicmodel is Parcelable and the receiver uses
		// getParcelableArrayListExtra("listMusic"). Every item adds to the Intent's size, which
		// the platform's transaction buffer caps.
		intent.putParcelableArrayListExtra("listMusic", listMusic);
		((Activity) mContext).startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * Like toPlayingActivity, this uses no cast, asks for no result and plays no slide animation.
	 */
	public static void toBigImgBrowse(Context mContext, int currentIndex, ArrayList<String> imgUrlArr) {
		intent = new Intent(mContext, BigImgBrowse.class);
		intent.putExtra("currentIndex", currentIndex);
		intent.putStringArrayListExtra("imgUrlArr", imgUrlArr);
		mContext.startActivity(intent);
	}

	/**
	 * The therapy schedule. currentItem: the page to show (SelectClassify passes 0 after queueing
	 * downloads, the cure tab passes 1); is_past: the subscription state as IndexFirstFragment
	 * holds it.
	 */
	public static void toTherapeuticSchedule(Context mContext, int currentItem, String is_past) {
		intent = new Intent(mContext, TherapeuticSchedule.class);
		intent.putExtra("currentItem", currentItem);
		intent.putExtra("is_past", is_past);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
}

/*
 * Turns the server's JSON reply strings into the app's model objects, and in several places writes
 * what it reads straight into the shared UserInfo held by MyApplication. Every method is static
 * and independent: it builds an org.json JSONObject from the reply, checks a "return" or "result"
 * status field or an error code where the reply has one, and maps fields one by one with
 * optString, optInt and optDouble, so missing keys become "", 0 or NaN rather than errors.
 * Failures are mostly swallowed and reported as null, false, 0, an empty or partly filled list, or
 * a SimpleReturn marked unsuccessful. Image fields in several replies share one format, which
 * parseImgs and the article and announcement parsers unwrap.
 */
package com.dalralio.musictherapy.utils;

import android.widget.TextView;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.model.Announcement;
import com.dalralio.musictherapy.model.Article;
import com.dalralio.musictherapy.model.ChargesDetail;
import com.dalralio.musictherapy.model.ChatEntity;
import com.dalralio.musictherapy.model.ConstantReturnList;
import com.dalralio.musictherapy.model.CureInfo;
import com.dalralio.musictherapy.model.DownloadFileInfo;
import com.dalralio.musictherapy.model.FunBuying;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.dalralio.musictherapy.model.RecommendDoc;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.model.SimpleReturn;
import com.dalralio.musictherapy.model.SongClassifyInfo;
import com.dalralio.musictherapy.model.TestResultDescribe;
import com.dalralio.musictherapy.model.Trenditem;
import com.dalralio.musictherapy.model.UpdateVersionInfo;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.wxpay.KeyDadaModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtil<T> {

	/**
	 * Status text the server puts in "return" or "result" to mark success; compared
	 * case-sensitively everywhere except the plain-text fallback in parseSimpleReturn.
	 */
	public final static String SUCCESS = "SUCCESS";
	/**
	 * Status text that parseChargesIn and parseChargesOut treat as failure, returning null instead
	 * of a list.
	 */
	public final static String FAIL = "FAIL";
	
	/**
	 * Reads a success flag and, on failure, a reason. Replies that are not JSON fall back to a
	 * plain-text check.
	 */
	public static SimpleReturn parseSimpleReturn(String reponse) {
		SimpleReturn simpleR = new SimpleReturn();
		JSONObject jsonObject = null;
		try {
			// A parse failure is only logged; jsonObject stays null and the plain-text branch
			// below handles the reply.
			jsonObject = new JSONObject(reponse);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 正确
		if (jsonObject != null) {
			// Older replies carry the status under "return" and newer ones under "result";
			// "result" is read only when "return" is absent or empty as judged by
			// StringUtils.isNull, so {"result":"SUCCESS"} still counts as success.
			String state = jsonObject.optString("return");
			if(StringUtils.isNull(state)){
				state = jsonObject.optString("result");
			}
			if (state.equals(SUCCESS)) {
				simpleR.setSuccess(true);
			} else {
				// Any status other than the exact text SUCCESS, including an empty one, is a
				// failure; the reason is "" when the reply has none.
				simpleR.setSuccess(false);
				String reason = jsonObject.optString("reason");
				simpleR.setFallReason(reason);
			}
		} else {
			// Non-JSON body: success only when the whole trimmed text is SUCCESS in any letter
			// case, so "success\n" passes while "SUCCESS!" fails with an empty reason.
			if (reponse.trim().equalsIgnoreCase(SUCCESS))
				simpleR.setSuccess(true);
			else {
				simpleR.setSuccess(false);
				String reason = "";
				simpleR.setFallReason(reason);
			}
		}

		return simpleR;
	}

	/**
	 * Builds a ParameterizedType by hand, for example type(List.class, Record.class) stands for
	 * List<Record>, so reflection-based code can be given a generic type at run time. The owner
	 * type is always null, so it only describes top-level generic classes.
	 */
	static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}

	/**
	 * 登录获取用户信息 从服务器返回的信息中获取解析出来的用户信息
	 * 
	 * @param reponse
	 * @param info
	 * @return
	 */
	public static SimpleReturn parseLoginUserData(String reponse, UserInfo info) {
		// Fills the caller's UserInfo in place and returns only the status; callers must pass a
		// non-null info and read the user data from it afterwards.
		SimpleReturn simpleR = new SimpleReturn();
		JSONObject jsonObject = null;
		try {
			// Only this constructor throws JSONException here. A body that does not parse gives
			// success false, and info is left untouched because no field has been written yet.
			jsonObject = new JSONObject(reponse);
			String state = jsonObject.optString("return");
			if (state.equals(SUCCESS)) {
				simpleR.setSuccess(true);
				info.setTherapy_type(jsonObject.optString("therapy_type"));
				info.setUid(jsonObject.optString("uid"));
				info.setNickName(jsonObject.optString("nickname"));
				info.setHeadImg(jsonObject.optString("avatar"));
				info.setSex(jsonObject.optString("sex"));
				info.setBirthday(jsonObject.optString("brithday"));
				info.setAddress(jsonObject.optString("address"));
				info.setEmail(jsonObject.optString("email"));
				info.setInvitecode(jsonObject.optString("invitecode"));
				// Uses 0 as the default, so a missing points field stores 0 rather than the NaN
				// that optDouble gives elsewhere in this class.
				info.setJifen(jsonObject.optDouble("fund_avalible", 0));
				info.setBalance(jsonObject.optString("balance"));
				info.setIs_past(jsonObject.optString("is_past"));
				info.setIs_doctor(jsonObject.optString("is_doctor"));

				// The doctor code defaults to "", and any value that StringUtils.isNull treats as
				// empty is normalised to "" so later comparisons never see that placeholder.
				String doc_num = jsonObject.optString(
						"recommon_doctor_agentcode", "");
				if (StringUtils.isNull(doc_num))
					doc_num = "";
				info.setRecommon_doctor_code(doc_num);
				info.setRecommon_doctor_name(jsonObject
						.optString("recommon_doctor_name"));
				String mobile = jsonObject.optString("mobile");
				// The server sends the literal "none" for an unbound phone number; it is stored as
				// "" so the UI shows nothing.
				if (mobile.equals("none"))
					mobile = "";
				info.setPhone_num(mobile);
				// VIP到期时间
				String vipEndTimeStr = jsonObject.optString("member_endtime");
				AppUtils.printLog_e("aaa", vipEndTimeStr + "----vipEndTimeStr");
				// Membership end time is parsed with seconds, but the test end time below uses a
				// minute-only pattern, so the two fields must keep their own formats.
				info.setVipEndTime(DateTimeUtil.strToDate(vipEndTimeStr,
						"yyyy-MM-dd HH:mm:ss"));
				// 治疗师测试有效期
				String theraEndTimeStr = jsonObject.optString("test_endtime");
				AppUtils.printLog_e("aaa", theraEndTimeStr
						+ "--------theraEndTimeStr");
				info.setTest_endtime(DateTimeUtil.strToDate(theraEndTimeStr,
						"yyyy-MM-dd HH:mm"));

				// Any non-zero is_test means a completed hearing test: its per-ear frequency
				// limits and volumes are loaded. Otherwise both ears get a level of 50 and all
				// four frequency limits are cleared to 0.
				int isTest = jsonObject.optInt("is_test");
				if (isTest != 0) {
					info.setOverTest(true);
					info.setFilterLeftHigh(jsonObject
							.optInt("left_max_frequency"));
					info.setFilterLeftLow(jsonObject
							.optInt("left_min_frequency"));
					info.setFilterRightHigh(jsonObject
							.optInt("right_max_frequency"));
					info.setFilterRightLow(jsonObject
							.optInt("right_min_frequency"));
					AppUtils.printLog_d(
							"AudioPlayerDemo",
							"parseLoginUserData:left:"
									+ info.getFilterLeftLow() + "--"
									+ info.getFilterLeftHigh());
					AppUtils.printLog_d("AudioPlayerDemo",
							"parseLoginUserData:right:"
									+ info.getFilterRightLow() + "--"
									+ info.getFilterRightHigh());

					info.setLeftDb(jsonObject.optInt("left_volume"));
					info.setRightDb(jsonObject.optInt("right_volume"));
					AppUtils.printLog_d("AudioPlayerDemo",
							"parseLoginUserData:leftDb:" + info.getLeftDb()
									+ "--rightDb:" + info.getRightDb());
				} else {
					info.setOverTest(false);
					info.setLeftDb(50);
					info.setRightDb(50);
					info.setFilterLeftHigh(0);
					info.setFilterLeftLow(0);
					info.setFilterRightHigh(0);
					info.setFilterRightLow(0);
				}
				// 判断是否签到
				int sign = jsonObject.optInt("is_signin");
				// Only exactly 1 counts as signed in; a missing field reads as 0 and so as not
				// signed.
				if (sign != 1) {
					info.setSign(false);
				} else {
					info.setSign(true);
				}
				
				String createDate=jsonObject.optString("creationdate");
				// The join time stored is the day count DateTimeUtil.daysBetween returns for the
				// account creation date, read with a seconds-precision pattern.
				int createDay= DateTimeUtil.daysBetween(DateTimeUtil.strToDate(createDate, "yyyy-MM-dd HH:mm:ss"));
				info.setJoinTime(createDay);
				
			} else {
				simpleR.setSuccess(false);
				// The failure reason is read only in this branch; successful replies never set it.
				String reason = jsonObject.optString("reason");
				simpleR.setFallReason(reason);
			}

		} catch (JSONException e) {
			simpleR.setSuccess(false);
			e.printStackTrace();
		}

		return simpleR;
	}

	/**
	 * Reads the QQ and WeChat account bindings into the caller's UserInfo. A body that is not JSON
	 * returns a fresh SimpleReturn with success never set.
	 */
	public static SimpleReturn parseUserData(String reponse, UserInfo info) {
		SimpleReturn simpleR = new SimpleReturn();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(reponse);
		} catch (JSONException e) {
			e.printStackTrace();
			return simpleR;
		}
		String state = jsonObject.optString("return");
		if (state.equals(SUCCESS)) {
			simpleR.setSuccess(true);
			String qqNameStr = jsonObject.optString("qq_nickname");
			String wxNameStr = jsonObject.optString("weixin_nickname");
			String qqId = jsonObject.optString("qq_accountid");
			String wxId = jsonObject.optString("weixin_accountid");
			// The server uses the literal "none" for an unbound account; each of the four fields
			// is cleared separately, so one bound and one unbound account map to one filled pair
			// and one empty pair.
			if (qqNameStr.equals("none"))
				qqNameStr = "";
			if (wxNameStr.equals("none"))
				wxNameStr = "";
			if (qqId.equals("none"))
				qqId = "";
			if (wxId.equals("none"))
				wxId = "";
			info.setQq_nickName(qqNameStr);
			info.setWx_nickName(wxNameStr);
			info.setQq_openid(qqId);
			info.setWx_openid(wxId);
		} else {
			simpleR.setSuccess(false);
			String reason = jsonObject.optString("reason");
			simpleR.setFallReason(reason);
		}
		return simpleR;
	}

	/**
	 * Reads update details from the nested "system" object; a missing "system" makes getJSONObject
	 * throw, and any exception yields null instead of a half-filled object.
	 */
	public static UpdateVersionInfo ResolveVersionJson(String jsonStr) {
		UpdateVersionInfo info = null;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONObject vJSONObject = obj.getJSONObject("system");
			info = new UpdateVersionInfo();
			info.setAppid(vJSONObject.optString("appid"));
			info.setLink(vJSONObject.optString("link"));
			info.setNotice(vJSONObject.optString("notice"));
			info.setVersion(vJSONObject.optString("version"));
		} catch (Exception e) {
			info = null;
		}
		return info;

	}

	/**
	 * Returns the verification-code send result as two string entries; a missing err_code becomes
	 * "0" and a missing err_msg becomes "". A body that is not JSON returns null.
	 */
	public static HashMap<String, String> parseRegistsendcoderesult(
			String jsonStr) {
		HashMap<String, String> map;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String message = jsonObject.optString("err_msg");
			int err_code = jsonObject.optInt("err_code");
			map = new HashMap<String, String>();
			map.put("err_code", err_code + "");
			map.put("message", message + "");
		} catch (Exception e) {
			map = null;
		}
		return map;
	}

	// 消息
	/**
	 * 解析消息列表信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<ChatEntity> parseChatMessageList(String jsonStr) {
		// Builds the chat list and marks each message as sent by the current user or received,
		// using the global UserInfo for the user's own name and avatar.
		List<ChatEntity> list;
		try {
			list = new ArrayList<ChatEntity>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			UserInfo userInfo = MyApplication.getInstance().getUserInfo();
			JSONArray jsonArray = jsonObject.getJSONArray("message");
			// Walks the array from last to first, so the returned list is in reverse of server
			// order: for items [a, b, c] the list is [c, b, a].
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				ChatEntity chatEntity = new ChatEntity();
				JSONObject jsonObjectitem = jsonArray.getJSONObject(i);
				String sendfrom = jsonObjectitem.optString("sendfrom");
				// A message whose sendfrom equals the current uid is outgoing and takes its name
				// and avatar from the local profile; any other sender's name and avatar come from
				// the message itself.
				if (sendfrom.equals(userInfo.getUid())) {
					chatEntity.setComeMsg(false);
					chatEntity.setid(jsonObjectitem.optString("id"));
					chatEntity.setChatUserId(userInfo.getUid());
					chatEntity.setChatHead(userInfo.getHeadImg());
					chatEntity.setChatName(userInfo.getName());
					chatEntity.setChatTime(jsonObjectitem.optString("send_time"));
					chatEntity.setChatContent(jsonObjectitem.optString("message"));
					chatEntity.setFid(jsonObjectitem.optString("fid"));

					String filelink= jsonObjectitem.optString("file_link");
					// A non-empty file_link turns the entry into an image message in either
					// direction; text-only messages leave the image flag unset.
					if (!StringUtils.isNull(filelink)) {
						chatEntity
								.setChatImg(filelink);
						chatEntity.setComeImgMsg(true);
					}

				} else {
					chatEntity.setComeMsg(true);
					chatEntity.setid(jsonObjectitem.optString("id"));
					chatEntity.setChatUserId(sendfrom);
					chatEntity.setChatHead(jsonObjectitem.optString("avatar"));
					chatEntity.setChatName(jsonObjectitem.optString("nickname"));
					chatEntity.setChatTime(jsonObjectitem.optString("send_time"));
					chatEntity.setChatContent(jsonObjectitem.optString("message"));
					chatEntity.setFid(jsonObjectitem.optString("fid"));

					String filelink= jsonObjectitem.optString("file_link");
					if (!StringUtils.isNull(filelink)) {
						chatEntity
								.setChatImg(filelink);
						chatEntity.setComeImgMsg(true);
					}

				}
				list.add(chatEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any malformed item discards the whole list and returns null, not the items parsed so
			// far.
			list = null;
		}
		return list;
	}

	/**
	 * 解析听力测试记录列表信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<Record> parseRecord(String jsonStr) {
		// Reads hearing test history from data.list. Because every exception is swallowed, a bad
		// item ends parsing and the records read before it are returned; a missing data object
		// gives an empty list.
		List<Record> list = new ArrayList<Record>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject dataObj = jsonObject.optJSONObject("data");
			JSONArray adJsonArray = dataObj.optJSONArray("list");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				for (int i = 0; i < adJsonArray.length(); i++) {
					JSONObject Item = adJsonArray.optJSONObject(i);
					Record record = new Record();
					record.setTime(Item.optString("creat_time"));
					record.setLeftTestDescribe(Item.optString("left_ear_result"));
					record.setRightTestDescribe(Item
							.optString("right_ear_result"));
					// The tinnitus pitch and loudness per ear are read as doubles, so a missing
					// field becomes NaN inside HZandDBInfo.
					double hz = Item.optDouble("left_frequency");
					double db = Item.optDouble("left_volume");
					record.setTinnitusLeftInfo(new HZandDBInfo(hz, db));
					hz = Item.optDouble("right_frequency");
					db = Item.optDouble("right_volume");
					record.setTinnitusRightInfo(new HZandDBInfo(hz, db));
					ArrayList<HZandDBInfo> leftRecord = new ArrayList<HZandDBInfo>();
					// left_ear holds an embedded JSON string keyed by frequency. The six fixed
					// points 250, 500, 1000, 2000, 4000 and 8000 are always added in that order,
					// with NaN for any missing key, so a non-empty curve always has six entries
					// and an absent one has none.
					String leftPointStr = Item.optString("left_ear");
					if (!StringUtils.isNull(leftPointStr)) {
						JSONObject leftPointJson = new JSONObject(leftPointStr);
						db = leftPointJson.optDouble("250");
						leftRecord.add(new HZandDBInfo(250, db));
						db = leftPointJson.optDouble("500");
						leftRecord.add(new HZandDBInfo(500, db));
						db = leftPointJson.optDouble("1000");
						leftRecord.add(new HZandDBInfo(1000, db));
						db = leftPointJson.optDouble("2000");
						leftRecord.add(new HZandDBInfo(2000, db));
						db = leftPointJson.optDouble("4000");
						leftRecord.add(new HZandDBInfo(4000, db));
						db = leftPointJson.optDouble("8000");
						leftRecord.add(new HZandDBInfo(8000, db));
					}
					record.setLeftRecord(leftRecord);
					ArrayList<HZandDBInfo> rightRecord = new ArrayList<HZandDBInfo>();
					String rightPointStr = Item.optString("right_ear");
					if (!StringUtils.isNull(rightPointStr)) {
						JSONObject rightPointJson = new JSONObject(rightPointStr);
						db = rightPointJson.optDouble("250");
						rightRecord.add(new HZandDBInfo(250, db));
						db = rightPointJson.optDouble("500");
						rightRecord.add(new HZandDBInfo(500, db));
						db = rightPointJson.optDouble("1000");
						rightRecord.add(new HZandDBInfo(1000, db));
						db = rightPointJson.optDouble("2000");
						rightRecord.add(new HZandDBInfo(2000, db));
						db = rightPointJson.optDouble("4000");
						rightRecord.add(new HZandDBInfo(4000, db));
						db = rightPointJson.optDouble("8000");
						rightRecord.add(new HZandDBInfo(8000, db));
					}
					record.setRightRecord(rightRecord);
					list.add(record);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Same record mapping as parseRecord, but the list sits directly under "data" and the time
	 * comes from "dateline" passed through DateTimeUtil.timemFormate instead of the raw creat_time
	 * text.
	 */
	public static List<Record> parseRecordfragment(String jsonStr) {
		List<Record> list = new ArrayList<Record>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray adJsonArray = jsonObject.optJSONArray("data");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				for (int i = 0; i < adJsonArray.length(); i++) {
					JSONObject Item = adJsonArray.optJSONObject(i);
					Record record = new Record();
					record.setTime(DateTimeUtil.timemFormate(Item
							.optString("dateline")));
					record.setLeftTestDescribe(Item.optString("left_ear_result"));
					record.setRightTestDescribe(Item
							.optString("right_ear_result"));
					double hz = Item.optDouble("left_frequency");
					double db = Item.optDouble("left_volume");
					record.setTinnitusLeftInfo(new HZandDBInfo(hz, db));
					hz = Item.optDouble("right_frequency");
					db = Item.optDouble("right_volume");
					record.setTinnitusRightInfo(new HZandDBInfo(hz, db));
					ArrayList<HZandDBInfo> leftRecord = new ArrayList<HZandDBInfo>();
					String leftPointStr = Item.optString("left_ear");
					if (!StringUtils.isNull(leftPointStr)) {
						JSONObject leftPointJson = new JSONObject(leftPointStr);
						db = leftPointJson.optDouble("250");
						leftRecord.add(new HZandDBInfo(250, db));
						db = leftPointJson.optDouble("500");
						leftRecord.add(new HZandDBInfo(500, db));
						db = leftPointJson.optDouble("1000");
						leftRecord.add(new HZandDBInfo(1000, db));
						db = leftPointJson.optDouble("2000");
						leftRecord.add(new HZandDBInfo(2000, db));
						db = leftPointJson.optDouble("4000");
						leftRecord.add(new HZandDBInfo(4000, db));
						db = leftPointJson.optDouble("8000");
						leftRecord.add(new HZandDBInfo(8000, db));
					}
					
					record.setLeftRecord(leftRecord);
					ArrayList<HZandDBInfo> rightRecord = new ArrayList<HZandDBInfo>();
					String rightPointStr = Item.optString("right_ear");
					if (!StringUtils.isNull(rightPointStr)) {
						JSONObject rightPointJson = new JSONObject(rightPointStr);
						db = rightPointJson.optDouble("250");
						rightRecord.add(new HZandDBInfo(250, db));
						db = rightPointJson.optDouble("500");
						rightRecord.add(new HZandDBInfo(500, db));
						db = rightPointJson.optDouble("1000");
						rightRecord.add(new HZandDBInfo(1000, db));
						db = rightPointJson.optDouble("2000");
						rightRecord.add(new HZandDBInfo(2000, db));
						db = rightPointJson.optDouble("4000");
						rightRecord.add(new HZandDBInfo(4000, db));
						db = rightPointJson.optDouble("8000");
						rightRecord.add(new HZandDBInfo(8000, db));
					}
					record.setRightRecord(rightRecord);
					list.add(record);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	  /**
     * 解析调查问卷列表信息
     * @param jsonStr
     * @return
     */
    public static List<QuestionTestRecord> parseQuestionRecord(String jsonStr) {
        // Reads questionnaire history; both scores must be integer text, since Integer.parseInt
        // throws on "" or decimals.
        List<QuestionTestRecord> list = new ArrayList<QuestionTestRecord>();
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray adJsonArray= jsonObject.optJSONArray("data") ;
            if(adJsonArray != null && adJsonArray.length() > 0){
                for (int i = 0; i< adJsonArray.length(); i++) {
                    JSONObject Item = adJsonArray.optJSONObject(i);
                    QuestionTestRecord record=new QuestionTestRecord();
                    record.setTime(DateTimeUtil.timemFormate(Item.optString("dateline")));
                    // A missing or non-numeric score throws NumberFormatException, which is caught
                    // below, so the list stops at that item and the earlier records are still
                    // returned.
                    record.setScore1(Integer.parseInt(Item.optString("survey_result")));//调查问卷测试结果
                    record.setScore2(Integer.parseInt(Item.optString("survey_user_result")));//调查问卷人调查结果
                    list.add(record);
                }
            }
        }catch(Exception e){
        }
        return list;
    }

	/**
	 * 解析推荐医生列表信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<RecommendDoc> parseRecommendDoc(String jsonStr) {
		// The global user is read before parsing so the current doctor can be left out of the
		// recommendation list.
		UserInfo userInfo=MyApplication.getInstance().getUserInfo();
		List<RecommendDoc> list;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			list = new ArrayList<RecommendDoc>();
			JSONArray array = jsonObject.getJSONObject("data").getJSONArray(
					"list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				RecommendDoc doc = new RecommendDoc();
				doc.setDoc_name(object.optString("nickname"));
				doc.setImg(object.optString("avatar"));
				doc.setCode(object.optString("invitecode"));
				doc.setHospital(object.optString("doctor_hospital"));

				boolean isAdd=true;
				//过滤自己
				if(userInfo.getIs_doctor().equals("1") && userInfo.getInvitecode().equals(doc.getCode())){
					AppUtils.printLog_d("parseRecommendDoc", "filter:"+doc.getCode());
					isAdd=false;
		        }
				
				if(isAdd)
				list.add(doc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing data or list key, or a non-object item, gives null rather than a partial
			// list.
			list = null;
		}
		return list;
	}

	/**
	 * Parses the income summary and writes the patient count and total straight into the two
	 * supplied views, so it must run on the main thread like any view update, and both views must
	 * be non-null.
	 */
	public static List<ChargesDetail> parseChargesIn(String jsonStr,
			TextView tv_people_num, TextView tv_cash_num) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			List<ChargesDetail> list = new ArrayList<ChargesDetail>();
			// A FAIL result returns null and leaves the views unchanged; any other result,
			// including a missing one, is treated as data.
			if (jsonObject.optString("result").equals(FAIL))
				list = null;
			else {
				AppUtils.printLog_d("aaa", jsonStr);
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				// Counts fall back to "0" when absent, so the labels always show a number.
				tv_people_num.setText("患者数量："
						+ jsonObject2.optString("patient_count", "0"));
				AppUtils.printLog_d("aaa", tv_people_num.getText().toString()
						+ "-----");
				tv_cash_num.setText("汇总：" + jsonObject2.optString("balance", "0"));

				JSONArray array = jsonObject2.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ChargesDetail doc = new ChargesDetail();
					doc.setTime(object.optString("creat_time"));
					doc.setCash_num(object.optString("money"));
					doc.setDetail_result(object.optString("typeStr"));
					doc.setType(object.optString("type"));
					doc.setName(object.optString("z_nickname"));
					doc.setAdd_cash(object.optString("z_money"));
					list.add(doc);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * On a SUCCESS result, copies the points balance from data into the global user and returns
	 * true. Without a fund_avalible field it stores NaN.
	 */
	public static boolean parseFunTask(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (SUCCESS.equals(jsonObject.optString("result"))) {
				JSONObject object = jsonObject.getJSONObject("data");
				UserInfo info = MyApplication.getInstance().getUserInfo();
				info.setJifen(object.optDouble("fund_avalible"));
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same balance update as parseFunTask, and also shows a toast when the reply reports points
	 * earned.
	 */
	public static boolean parseFunTask2(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (SUCCESS.equals(jsonObject.optString("result"))) {
				JSONObject object = jsonObject.getJSONObject("data");
				UserInfo info = MyApplication.getInstance().getUserInfo();
				info.setJifen(object.optDouble("fund_avalible"));
				int integral_amount = object.optInt("integral_amount");
				// No toast for an amount of 0. The known integral_type codes each add a prefix
				// message, and any other code gets only the generic points line, so an unknown
				// type with amount 10 still shows the points-earned text containing 10.
				if (integral_amount != 0) {
					int integral_type = object.optInt("integral_type");
					String typeStr = "";
					if (integral_type == 1) {
						typeStr = "签到成功，";
					} else if (integral_type == 2) {
						typeStr = "完成音乐任务，";
					} else if (integral_type == 4) {
						typeStr = "新浪微博分享成功，";
					} else if (integral_type == 5) {
						typeStr = "微信分享成功，";
					} else if (integral_type == 13) {
						typeStr = "完成问卷调查，";
					}
					typeStr += "获得" + integral_amount + "点积分";
					AppUtils.ShowToast(MyApplication.getInstance()
							.getApplicationContext(), typeStr);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the points packages from data.list; a missing list or bad item returns null, not a
	 * partial list.
	 */
	public static List<FunBuying> parseFunBuying(String jsonStr) {
		JSONObject jsonObject;
		List<FunBuying> list;
		try {
			jsonObject = new JSONObject(jsonStr);
			list = new ArrayList<FunBuying>();
			JSONArray array = jsonObject.getJSONObject("data").getJSONArray(
					"list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				FunBuying funBuying = new FunBuying();
				funBuying.setIntegral_id(object.optString("id"));
				funBuying.setJifen(object.optString("integral"));
				funBuying.setCash(object.optDouble("price"));
				funBuying.setGive_num(object.optString("given_integral"));
				list.add(funBuying);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Delegates parsing to ConstantReturnList.fromJson with FunBuying as the item type and returns
	 * its data only when the error code is 0, otherwise null.
	 */
	public static List<FunBuying> parsenewFunBuying(String jsonStr) {
       ConstantReturnList  re=ConstantReturnList.fromJson(jsonStr,FunBuying.class);
       if(re.getErr_Code()==0)
    	   return re.getData();
       return null;
	}
	
	/**
	 * Same check as parsenewFunBuying but returns the whole wrapper so callers can read more than
	 * the data list; null when the error code is non-zero.
	 */
	public static ConstantReturnList parsenewFunBuying2(String jsonStr) {
	       ConstantReturnList  re=ConstantReturnList.fromJson(jsonStr,FunBuying.class);
	       return re.getErr_Code()==0?re:null;
		}

	/**
	 * Withdrawal records use statusStr as their description where parseChargesIn uses typeStr;
	 * FAIL gives null, as does any parse error.
	 */
	public static List<ChargesDetail> parseChargesOut(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			List<ChargesDetail> list = new ArrayList<ChargesDetail>();
			if (jsonObject.optString("result").equals(FAIL))
				list = null;
			else {
				JSONArray array = jsonObject.getJSONObject("data").getJSONArray(
						"list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ChargesDetail doc = new ChargesDetail();
					doc.setTime(object.optString("creat_time"));
					doc.setCash_num(object.optString("money"));
					doc.setDetail_result(object.optString("statusStr"));
					list.add(doc);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds the daily listening durations to the caller's map, keyed by timeformat, and stores
	 * their sum on the global user. num 1 writes the weekly total, num 2 the monthly one, and any
	 * other value writes neither.
	 */
	public static LinkedHashMap<String, Trenditem> parsetrendpicList(
			String jsonStr, LinkedHashMap<String, Trenditem> list, int num) {
		JSONObject jsonObject;
		UserInfo info = MyApplication.getInstance().getUserInfo();
		int totalDuration = 0;
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONArray array = jsonObject.optJSONObject("data").optJSONArray(
					"list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// Days with duration exactly "0" are skipped entirely. For durations "30", "0" and
				// "45" the two non-zero days go into the map and the total becomes 75.
				if (!object.optString("duration").equals("0")) {
					Trenditem trenditem = new Trenditem();
					// day, month and duration must be integer text; Integer.valueOf throws
					// NumberFormatException, which this method does not catch and which reaches
					// the caller.
					trenditem.setDay(Integer.valueOf(object.optString("day")));
					trenditem.setMonth(Integer.valueOf(object
							.optString("month")));
					trenditem.setTime(Integer.valueOf(object
							.optString("duration")));
					totalDuration += Integer.valueOf(object.optString("duration"));
					String key = object.optString("timeformat");
					// An entry with an empty timeformat still counts toward the total but is not
					// stored; a repeated key replaces the earlier entry.
					if (!key.equals(""))
						list.put(key, trenditem);
				}
			}
			if (num == 1) {
				info.setTrend_week(totalDuration);
			}
			if (num == 2) {
				info.setTrend_month(totalDuration);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error null is returned, though entries added before the error stay in the
			// caller's map and no total is saved.
			list = null;
		}
		return list;
	}

	/**
	 * 解析资讯列表信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<Article> parseArticleList(String jsonStr) {
		JSONObject jsonObject;
		List<Article> list;
		try {
			jsonObject = new JSONObject(jsonStr);
			list = new ArrayList<Article>();
			// Articles are read from the "adsid" array; a missing array or non-object item returns
			// null.
			JSONArray array = jsonObject.getJSONArray("adsid");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Article article = new Article();

				// 描述
				article.setTxt(object.optString("description"));
				// 标题
				article.setTitle(object.optString("title"));
				// 文章链接
				article.setWeblink(object.optString("weblink"));
				// 图片
				String imgString = object.optString("images");
				// The images field is either a plain URL or an embedded JSON object with an
				// "uploads" array. Any text containing "uploads" is parsed as the latter and only
				// its first entry is used; an empty uploads array leaves the image unset.
				if (imgString.contains("uploads")) {
					JSONArray jarray = new JSONObject(imgString)
							.optJSONArray("uploads");
					if (jarray != null && jarray.length() > 0) {
						List<String> imgs = new ArrayList<String>();
						for (int j = 0; j < jarray.length(); j++) {
							imgs.add(jarray.getString(j));
						}
						article.setImg(imgs.get(0));
					}
				} else
					article.setImg(imgString);

				list.add(article);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 解析音乐分类信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<SongClassifyInfo> parseSongClassifyList(String jsonStr) {
		// Reads the music categories; an empty or missing "category" array and any parse error
		// both give null.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray adJsonArray = jsonObject.optJSONArray("category");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				List<SongClassifyInfo> list = new ArrayList<SongClassifyInfo>();
				int num = 2;
				for (int i = 0; i < adJsonArray.length(); i++) {
					SongClassifyInfo model = new SongClassifyInfo();
					JSONObject Item = adJsonArray.optJSONObject(i);
					model.setId(Item.optString("id"));
					model.setTitle(Item.optString("title"));
					// Flags the entries that show a divider line: num starts at 2 and grows by 3
					// at each hit, so indices 2, 5, 8 and so on are flagged, one after every third
					// entry.
					if (i == num) {
						num = num + 3;
						model.setShow_line(true);
					}
					list.add(model);
				}

				return list;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析音乐列表信息
	 * 
	 * @param uid
	 * @param savePath
	 * @param jsonStr
	 * @return
	 */
	public static List<Localmusicmodel> parseSongList(String uid,
			String savePath, String jsonStr) {
		// Builds the downloadable songs for a user, keeping only those not already saved or
		// queued. A missing or empty "items" array, or any error, returns null, while a list where
		// every song was filtered out comes back empty.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray adJsonArray = jsonObject.optJSONArray("items");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				ArrayList<Localmusicmodel> list = new ArrayList<Localmusicmodel>();
				for (int i = 0; i < adJsonArray.length(); i++) {
					JSONObject Item = adJsonArray.optJSONObject(i);
					String id = Item.optString("item_id");
					String title = Item.optString("item_name");
					String onLinePath = Item.optString("item_link");
					String artist = Item.optString("item_description");
					Localmusicmodel music = new Localmusicmodel(uid, id, title,
							"mp3", onLinePath);
					music.Setartist(artist);
					// The expected local file is savePath/localtitle.suffix, using the model's own
					// title and the suffix fixed to mp3 above; the same path is checked for
					// existence below.
					String localpath = savePath + "/"
							+ music.Getlocaltitle()
							+ "." + music.getSuffix();
					// 是否能下载
					if (isMusicCanDownLoad(music.getMkey(), localpath)) {
						list.add(music);
					}
				}
				return list;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True only when no file exists at locaPath and no entry in the download service's current
	 * list has the same key; either condition returns false.
	 */
	private static boolean isMusicCanDownLoad(String key, String locaPath) {
		boolean canDownload = false;
		if (!FileUtils.fileIsExists(locaPath)) {
			List<DownloadFileInfo> list = MyApplication.getInstance()
					.getLoadService().getNowDownloadList();
			for (int i = 0; i < list.size(); i++) {
				DownloadFileInfo item = list.get(i);
				if (key.equals(item.getmKey()))
					return canDownload;
			}
			canDownload = true;
		}
		return canDownload;
	}

	/**
	 * 解析公告信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<Announcement> parseAnnouncement(String jsonStr) {
		// Announcements share the "adsid" array name with articles; the images field is unwrapped
		// the same way as in parseArticleList. Empty input or any error gives null.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray adJsonArray = jsonObject.optJSONArray("adsid");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				List<Announcement> list = new ArrayList<Announcement>();
				for (int i = 0; i < adJsonArray.length(); i++) {
					Announcement model = new Announcement();
					JSONObject Item = adJsonArray.optJSONObject(i);
					model.Setpublishid(Item.optString("adsid"));
					model.Setweblink(Item.optString("weblink"));
					model.setTitle(Item.optString("title"));
					String imgString = Item.optString("images");
					if (imgString.contains("uploads")) {
						JSONArray jarray = new JSONObject(imgString)
								.optJSONArray("uploads");
						if (jarray != null && jarray.length() > 0) {
							List<String> imgs = new ArrayList<String>();
							for (int j = 0; j < jarray.length(); j++) {
								imgs.add(jarray.getString(j));
							}
							model.Setimage(imgs.get(0));
						}
					} else
						model.Setimage(imgString);
					list.add(model);
				}
				return list;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList<TestResultDescribe> parseResultDescride(
			String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A missing data object throws a NullPointerException here, which the catch below
			// turns into null.
			JSONArray adJsonArray = jsonObject.optJSONObject("data")
					.optJSONArray("list");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				ArrayList<TestResultDescribe> list = new ArrayList<TestResultDescribe>();
				for (int i = 0; i < adJsonArray.length(); i++) {
					JSONObject Item = adJsonArray.optJSONObject(i);
					TestResultDescribe info = new TestResultDescribe();
					info.setTitle(Item.optString("title"));
					info.setDescribe(Item.optString("content"));
					// Each description covers a score range; absent bounds become NaN, which fails
					// every comparison.
					info.setMax(Item.optDouble("max"));
					info.setMin(Item.optDouble("min"));
					list.add(info);
				}
				return list;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the available points from the reply and updates the global user's end times; 0 is
	 * returned both for a failed or malformed reply and for a real balance of 0.
	 */
	public static int parseFundNum(String jsonStr) {
		AppUtils.printLog_d("FundTest", "parseFundNum json:" + jsonStr);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			if (jsonObject.optString("return").equals("SUCCESS")) {
				int optInt = jsonObject.optInt("avaliable");
				// VIP到期时间
				String vipEndTimeStr = jsonObject.optString("member_endtime");
				UserInfo info = MyApplication.getInstance().getUserInfo();
				info.setVipEndTime(DateTimeUtil.strToDate(vipEndTimeStr,
						"yyyy-MM-dd HH:mm:ss"));
				// 体验劵结束时间
				String theraEndTimeStr = jsonObject.optString("member_endtime");
				info.setTheraEndTime(DateTimeUtil.strToDate(theraEndTimeStr,
						"yyyy-MM-dd HH:mm:ss"));
				AppUtils.printLog_e("member_endtime", vipEndTimeStr + " -"
						+ DateTimeUtil.strToDate(theraEndTimeStr, "yyyy-MM-dd HH:mm:ss") + "- "
						+ DateTimeUtil.strToDate(vipEndTimeStr, "yyyy-MM-dd HH:mm:ss"));
				return optInt;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * After a purchase, updates the end times and points balance on the global user from data and
	 * returns true; any other result, or a reply without data, returns false.
	 */
	public static boolean parseCureBuyed(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (SUCCESS.equals(jsonObject.optString("result"))) {
				JSONObject object = jsonObject.getJSONObject("data");

				String vipEndTimeStr = object.optString("member_endtime");
				UserInfo info = MyApplication.getInstance().getUserInfo();
				info.setVipEndTime(DateTimeUtil.strToDate(vipEndTimeStr,
						"yyyy-MM-dd HH:mm:ss"));

				info.setTheraEndTime(DateTimeUtil.strToDate(
						object.optString("member_endtime"), "yyyy-MM-dd HH:mm:ss"));
				info.setJifen(object.optDouble("fund_avalible"));
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the purchasable treatment options; vip_days becomes the time limit and missing
	 * integers become 0. A missing or empty list, or any error, gives null.
	 */
	public static List<CureInfo> parseCureList(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject dataObj = jsonObject.optJSONObject("data");
			JSONArray adJsonArray = dataObj.optJSONArray("list");
			if (adJsonArray != null && adJsonArray.length() > 0) {
				ArrayList<CureInfo> list = new ArrayList<CureInfo>();
				for (int i = 0; i < adJsonArray.length(); i++) {
					JSONObject Item = adJsonArray.optJSONObject(i);
					CureInfo info = new CureInfo();
					info.setTitle(Item.optString("title"));
					info.setId(Item.optString("id"));
					info.setIntegral(Item.optInt("integral"));
					info.setLimittime(Item.optInt("vip_days"));
					list.add(info);
				}
				return list;
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Payment details arrive as a JSON string nested in "postinfo", which is parsed a second time
	 * to fill the payment model; a parse failure at either level returns null.
	 */
	public static KeyDadaModel parseWXData(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String postInfo = jsonObject.optString("postinfo");
			if (postInfo != null) {
				KeyDadaModel model = new KeyDadaModel();
				JSONObject jsonObject2 = new JSONObject(postInfo);
				model.setAPI_KEY(jsonObject2.optString("key"));
				model.setMCH_ID(jsonObject2.optString("mchid"));
				model.setBodydata(jsonObject2.optString("productname"));
				model.setNotify_url(jsonObject2.optString("notify_url"));
				model.setOrderId(jsonObject2.optString("trade_no"));
				return model;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first image from data.images, or "" when there is none or the reply cannot be
	 * read.
	 */
	public static String parseStartAdimg(String jsonStr) {
		String startImg = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject dataObj = jsonObject.optJSONObject("data");
			String imgStr = dataObj.optString("images");
			// parseImgs never returns an empty list, so with no images the first entry is "" and
			// startImg is "".
			List<String> imgs = parseImgs(imgStr);
			startImg = (imgs != null && imgs.size() > 0) ? imgs.get(0) : "";
		} catch (Exception e) {
			return startImg;
		}
		return startImg;
	}
	
	/**
	 * On a SUCCESS result, loads hearing test settings from data into the global user and returns
	 * true. It follows the login mapping, but an untested user's ear levels default to 65 here
	 * instead of 50.
	 */
	public static boolean parseTestResult(String jsonStr) {
		try {
			JSONObject ojsonObject = new JSONObject(jsonStr);
			if (SUCCESS.equals(ojsonObject.optString("result"))) {
				JSONObject object = ojsonObject.getJSONObject("data");
				UserInfo info = MyApplication.getInstance().getUserInfo();
				int isTest = object.optInt("is_test");
				if (isTest != 0) {
					info.setTest_endtime(DateTimeUtil.strToDate(object.optString("test_endtime"), "yyyy-MM-dd HH:mm"));
					info.setOverTest(true);
					info.setFilterLeftHigh(object
							.optInt("left_max_frequency"));
					info.setFilterLeftLow(object
							.optInt("left_min_frequency"));
					info.setFilterRightHigh(object
							.optInt("right_max_frequency"));
					info.setFilterRightLow(object
							.optInt("right_min_frequency"));
					info.setLeftDb(object.optInt("left_volume"));
					info.setRightDb(object.optInt("right_volume"));
				} else {
					info.setOverTest(false);
					info.setLeftDb(65);
					info.setRightDb(65);
					info.setFilterLeftHigh(0);
					info.setFilterLeftLow(0);
					info.setFilterRightHigh(0);
					info.setFilterRightLow(0);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Normalises an images field into a list that always holds at least one entry. An empty value
	 * gives [""], {"uploads":["a","b"]} gives [a, b], and a plain "x.png" gives [x.png].
	 */
	public static List<String> parseImgs(String jsonStr) {
		List<String> imgs = new ArrayList<String>();
		String imgString = jsonStr;
		try {
			if (StringUtils.isNull(imgString)) {
				imgs.add("");
				return imgs;
			}
			// Any text containing "uploads" is parsed as an object. If that fails, the exception
			// is logged and the list stays empty until the check below adds "".
			if (imgString.contains("uploads")) {
				JSONArray jarray = new JSONObject(imgString)
						.optJSONArray("uploads");
				if (jarray != null && jarray.length() > 0) {
					for (int j = 0; j < jarray.length(); j++) {
						imgs.add(jarray.getString(j));
					}
				}
			} else
				imgs.add(imgString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (imgs.size() == 0)
			imgs.add("");
		return imgs;
	}

}

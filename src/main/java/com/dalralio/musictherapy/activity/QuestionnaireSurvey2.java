/*
 * Runs a multiple-choice questionnaire read from the asset questionnaire.txt and shows one
 * question at a time with generated radio buttons. Each chosen answer letter is stored on its
 * QuestionModel, so answers survive moving back and forth between questions. On submit, the score
 * of every question except the last is summed as the survey score, and the last question's score
 * is kept apart as a self-assessment. Both scores are uploaded, saved to the local database and
 * shown in a dialog, and closing that dialog finishes the screen with resultCode_ok. findview must
 * run before setData, because setData toggles the buttons it looks up.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.AnswerInfo;
import com.dalralio.musictherapy.model.QuestionModel;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireSurvey2 extends BaseActivity {
	private TopBarView top_bar;

	
	private TextView tv_question;
	private RadioGroup rg_answer;
	private Button btn_previous;
	private Button btn_next;
	private Button btn_ok;
	
	private Dialog myDialog;
	
	private List<QuestionModel> questionList=new ArrayList<QuestionModel>();
	/**
	 * Index of the question on screen. Only setData changes it, and the radio listener writes the
	 * chosen answer to the question at this index.
	 */
	private int nowQuestionIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_survey2);
		findview();
		initData();
		// If initData loaded no questions, this call draws nothing and all three buttons stay in
		// the state findview left them.
		setData(0);
		
	}
	/**
	 * 初始化控件
	 */
	private void findview() {
		top_bar = (TopBarView) this.findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.questionnaire_survey_title));
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		top_bar.getIv_left().setVisibility(View.VISIBLE);
		
		tv_question=(TextView) findViewById(R.id.tv_question);
		rg_answer=(RadioGroup) findViewById(R.id.rg_answer);
		btn_previous=(Button) findViewById(R.id.btn_previous);
		btn_next=(Button) findViewById(R.id.btn_next);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		btn_previous.setVisibility(View.GONE);
		btn_ok.setVisibility(View.GONE);
		btn_previous.setOnClickListener(viewOnClickListener);
		btn_next.setOnClickListener(viewOnClickListener);
		btn_ok.setOnClickListener(viewOnClickListener);
		rg_answer.setOnCheckedChangeListener(RgCheacedChange);
		
	}
	private RadioGroup.OnCheckedChangeListener RgCheacedChange=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
			// The tag is the answer letter, for example "A", set on each button in setData.
			String indexAnswerStr=(String) tempButton.getTag();
			QuestionModel qInfo=questionList.get(nowQuestionIndex);
			qInfo.setUserAnswer(indexAnswerStr);
		}
	};

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}
			else{
				switch (v.getId()) {
				case R.id.btn_ok://提交结果
					finishAnswer();
					break;
				case R.id.btn_previous://前一题
					if(nowQuestionIndex>0){
						setData(nowQuestionIndex-1);
					}
					break;
				case R.id.btn_next://后一题
					// Next only moves on if the current question already has an answer, and it
					// does nothing on the last question.
					if(nowQuestionIndex<questionList.size()-1){
						QuestionModel qInfo=questionList.get(nowQuestionIndex);
						if(qInfo.getUserAnswer().length()>0){
							setData(nowQuestionIndex+1);
						}
						else{
							AppUtils.ShowToast(QuestionnaireSurvey2.this, "请先选择答案");
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private void finishAnswer(){
		int score1=0;
		// The loop stops one short of the end, so score1 sums every question but the last. For
		// example, chosen scores 2, 3 and 5 give score1 = 5 and score2 = 5.
		for(int i=0;i<questionList.size()-1;i++){
			QuestionModel qm=questionList.get(i);
			String userAsnwer=qm.getUserAnswer();
			List<AnswerInfo> allAnswers=questionList.get(i).getAnswerList();
			for(int j=0;j<allAnswers.size();j++){
				AnswerInfo answerinfo=allAnswers.get(j);
				// The first answer whose tag matches is scored; a question whose answer matches no
				// tag adds 0.
				if(userAsnwer.equals(answerinfo.getAnswerTag())){
					score1+=answerinfo.getScore();
					break;
				}
			}
		}
		int score2=0;
		QuestionModel qm=questionList.get(questionList.size()-1);
		String userAsnwer=qm.getUserAnswer();
		List<AnswerInfo> allAnswers=qm.getAnswerList();
		for(int j=0;j<allAnswers.size();j++){
			AnswerInfo answerinfo=allAnswers.get(j);
			if(userAsnwer.equals(answerinfo.getAnswerTag())){
				score2=answerinfo.getScore();
				break;
			}
		}
		// The upload's outcome is ignored, so the local record and the dialog below follow whether
		// or not it succeeds.
		uploadResult(score1, score2);
		//保存到数据库
		QuestionTestRecord info=new QuestionTestRecord();
		info.setScore1(score1);
		info.setScore2(score2);
		AppUtils.printLog_d("QuestionTest", "score1:"+score1+" score2:"+score2);
		info.setTime(DateTimeUtil.GetNowTime());
		String Uid=MyApplication.getInstance().getUserInfo().getUid();
		DbSqlHelper.getInstance(this).addQuestionTestRecord(Uid, info);
		//提示弹出
		String tip="问卷得分："+score1+"   自我评估："+score2+" \n分数说明：0-16(轻微) 18-36(轻度)  38-56(中度)  58-100(重度)";
		showDialogTip(tip);
	}
	/**
	 * 提示框
	 * @param tip 提示
	 */
	private void showDialogTip(String tip) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv=(TextView) view.findViewById(R.id.tv_tishi);
		tv.setText(tip);
		// Only this button's handler sets resultCode_ok and finishes the screen, so the caller
		// sees success only after the dialog is confirmed.
		myDialog = DialogUtil.createOkCancleDialog1(view, this, false, "测试结果", false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				myDialog.dismiss();
				setResult(ActivityJumpManager.resultCode_ok);
				finishActivity();
			}
		});
		myDialog.show();
	}
	private void setData(int index){
		// An index outside the list is ignored and leaves nowQuestionIndex unchanged.
		if(questionList.size()>0 && index<questionList.size()){
			nowQuestionIndex=index;
			// Button layout: a single question shows only OK; the first question shows Next; the
			// last shows Previous and OK; a middle one shows Previous and Next.
			if(questionList.size()==1){
				btn_previous.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				btn_ok.setVisibility(View.VISIBLE);
			}
			else if(index==0){
				btn_previous.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				btn_ok.setVisibility(View.GONE);
			}
			else if(index==questionList.size()-1){
				btn_previous.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.GONE);
				btn_ok.setVisibility(View.VISIBLE);
			}
			else{
				btn_previous.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				btn_ok.setVisibility(View.GONE);
			}
			QuestionModel qInfo=questionList.get(index);
			String userAnswerIndexStr=qInfo.getUserAnswer();
			tv_question.setText((index+1)+".题目："+qInfo.getQuestionTitle());
			// The radio buttons are rebuilt for every question, with each one tagged with its
			// answer letter so the listener and the scoring can match it.
			rg_answer.removeAllViews();
			List<AnswerInfo> answerList=qInfo.getAnswerList();
			if(answerList!=null && answerList.size()>0){
				for(int i=0;i<answerList.size();i++){
					RadioButton rb=new RadioButton(this);
					RadioGroup.LayoutParams lp=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					int mar1=AppUtils.dip2px(this, 7);
					lp.setMargins(0, mar1, 0, 0);
					rb.setLayoutParams(lp);

					rb.setBackgroundResource(R.drawable.radio_selector_bg);
					rb.setButtonDrawable(R.drawable.radio_selector);
					int padding1=AppUtils.dip2px(this, 15);
					int padding2=AppUtils.dip2px(this, 5);
					rb.setPadding(padding1, padding2, padding1, padding2);	
					AnswerInfo answerinfo=answerList.get(i);
					rb.setText(answerinfo.getAnswerTag()+"："+answerinfo.getAnswerStr());
					rb.setTextColor(getResources().getColor(R.color.law_black));
					rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					rb.setTag(answerinfo.getAnswerTag());
					rb.setChecked(false);
					rg_answer.addView(rb);
					// This restores an earlier choice, and check() fires the listener, which
					// writes the same tag back to the question.
					if(userAnswerIndexStr!=null && userAnswerIndexStr.equals(answerinfo.getAnswerTag())){//已选中
						rg_answer.check(rb.getId());
					}
				}
			}
		}
	}
	//初始化数据
	private void initData(){
        String json;
        try {
            InputStream is = getAssets().open("questionnaire.txt");
            // The buffer is sized from available() and filled by a single read before being
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // A read failure leaves questionList empty.
            return;
        }
        try {
        	JSONObject jsonObject = new JSONObject(json);
        	JSONArray adJsonArray=jsonObject.optJSONArray("category");
        	if(adJsonArray!=null && adJsonArray.length()>0){
        		for(int i=0;i<adJsonArray.length();i++){
        			AppUtils.printLog_d("QuestionTest", "i:"+i);
        			JSONObject Item=adJsonArray.optJSONObject(i);
        			//处理一个问题的设置json没有排序，需要排序输出
        			QuestionModel qInfo=new QuestionModel();
        			qInfo.setQuestionTitle(Item.optString("question"));
        			List<AnswerInfo> answerList=new ArrayList<AnswerInfo>();
    				// "options" and "score" each hold a JSON object keyed by numeric strings. The
    				// keys are parsed and sorted as integers so that "10" comes after "2", and the
    				// sorted position gives the letter, with 65 being 'A'. For example, keys "2",
    				// "1" and "10" become 1, 2 and 10, tagged A, B and C, and each score is read
    				// with the same key.
    				String options=Item.optString("options");
    				String scores=Item.optString("score");
    				if(!StringUtils.isNull(options) && !StringUtils.isNull(scores)){
    					JSONObject answerObj=new JSONObject(options);
    					JSONObject scoresObj=new JSONObject(scores);
    					Iterator<String> it=answerObj.keys();
    					List<Integer> keyList=new ArrayList<Integer>();
    					while(it.hasNext()){
    						// A key that is not a number throws here; the outer catch then stops
    						// loading the remaining questions, while those already added are kept.
    						keyList.add( Integer.parseInt(it.next()) );
    					}
    					Collections.sort(keyList);
    					for(int j=0;j<keyList.size();j++){
    						AnswerInfo answerinfo=new AnswerInfo();
    						char indexStr=(char) (65+j);
    						answerinfo.setAnswerTag(""+indexStr);
    						String key=""+String.valueOf(keyList.get(j));
    						answerinfo.setAnswerStr(answerObj.getString(key));
    						answerinfo.setScore(scoresObj.getInt(key));
    						answerList.add(answerinfo);
    					}
    				}
    				// A question with no options or scores is still added, with an empty answer
    				// list.
    				qInfo.setAnswerList(answerList);
        			questionList.add(qInfo);
        		}
        	}
        } catch (Exception e) {
        	AppUtils.printLog_d("QuestionTest", "e:"+e.toString());
        }
	}
	
	/**
	 * survey_result carries score1 and survey_user_result carries score2. Errors are ignored and
	 * the reply is only logged.
	 */
	private void uploadResult(int survey_result,int survey_user_result) {
		String strUrl = ClientApi.Geturl("uploadSurveyResult");
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		params.put("survey_result", survey_result);
		params.put("survey_user_result", survey_user_result);
		ClientApi.httpPostRequest(strUrl, ClientApi.uploadSurveyResult_num, params, new HttpEventListener() {

			@Override
			public void onError(Exception error, int reqindex) {

			}

			@Override
			public void onComplete(String reponse, int reqindex) {
				AppUtils.printLog_d("QuestionTest", "上传结果到后台："+reponse);
			}

			@Override
			public void onCancel() {
			}
		});
	}
}

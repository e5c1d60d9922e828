package com.dalralio.musictherapy.model;

import java.util.List;

/**
 * One page of a doctor-patient conversation (user/message_list/ with sid), read with Gson.
 */
public class MessageTalkModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One message. type "2" = sent by the patient, "3" = sent by the doctor.
     */
    public static class DataBean {

        private String type;
        private String content;
        private String create_time;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}

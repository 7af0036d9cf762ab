/*
 * Models a list of ads as a plain ArrayList of Ads entries, so Jackson writes it as a JSON array
 * of objects. Each entry carries an id, a picture link, a hint and a target link under snake_case
 * JSON names, and the NON_EMPTY rule drops any of them that are null or empty.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AdsList extends ArrayList<AdsList.Ads> {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class Ads{

        @JsonProperty("ads_id")
        String adsId;

        @JsonProperty("pic_url")
        String picUrl;

        @JsonProperty("hint")
        String hint;

        @JsonProperty("url")
        String url;

        /**
         * Jackson needs this constructor to build an entry before it fills the fields from JSON.
         */
        public Ads() {
        }

        /**
         * The shorter constructors leave the remaining fields null; for example new Ads(id, pic)
         * serializes with only ads_id and pic_url present.
         */
        public Ads(String adsId, String picUrl) {
            this.adsId = adsId;
            this.picUrl = picUrl;
        }

        public Ads(String adsId, String picUrl, String hint) {
            this.adsId = adsId;
            this.picUrl = picUrl;
            this.hint = hint;
        }

        public Ads(String adsId, String picUrl, String hint, String url) {
            this.adsId = adsId;
            this.picUrl = picUrl;
            this.hint = hint;
            this.url = url;
        }

        public String getAdsId() {
            return adsId;
        }

        public void setAdsId(String adsId) {
            this.adsId = adsId;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

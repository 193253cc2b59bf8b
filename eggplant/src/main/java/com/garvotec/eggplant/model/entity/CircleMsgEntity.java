/*
 * Gson-mapped shape of a post and of comments, as Http's article and comment endpoints return
 * them: article detail and lists parse into CircleMsgEntity, and comment lists into CommentBean.
 * Nested classes hold what comes as JSON arrays, such as topics and inline replies. Keys missing
 * from the JSON keep Java defaults, 0 or null.
 */
package com.garvotec.eggplant.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A post (article): its text, pictures (or a video), up to three topics, counts and author, and
 * for a paid post its state: status 0 free, 1 to be bought, 2 bought.
 */
public class CircleMsgEntity {
    /**
     * An int, the type Http uses for article_id when fetching, commenting on, reporting or pricing
     * a post.
     */
    private int articleId;
    /**
     * A long, the type Http.getArticles takes for its uid filter.
     */
    private long uid;
    private String nickname;
    private String userface;
    private String text;
    /**
     * Null when the server leaves the key out, as with topics, so check it before reading.
     */
    private List<String> img;
    private String video;
    private int playnum;
    private List<TopicsBean> topics;
    private int commemtNum;
    private int likenum;
    private int likeStatus;
    private int status;
    private int buySum;
    private int checkStatus;
    private boolean ad;
    /**
     * transient, so Gson neither fills nor writes it; each parsed post starts with it false.
     */
    private transient boolean checked;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserface() {
        return userface;
    }

    public String getText() {
        return text;
    }

    public List<String> getImg() {
        return img;
    }

    public String getVideo() {
        return video;
    }

    public int getPlaynum() {
        return playnum;
    }

    public List<TopicsBean> getTopics() {
        return topics;
    }

    public int getCommemtNum() {
        return commemtNum;
    }

    public int getLikenum() {
        return likenum;
    }

    /**
     * Like count and like state each have a setter, so both can change on a post that is already
     * shown.
     */
    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets the purchase state change in place, e.g. from 1 (to be bought) to 2 (bought).
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getBuySum() {
        return buySum;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isChecked() {
        return checked;
    }

    public static class TopicsBean {
        private int id;
        private String topic;

        public int getId() {
            return id;
        }

        public String getTopic() {
            return topic;
        }
    }

    /**
     * A comment: on a post (commetId, articleId, its first replies) or, among my comments, on a
     * comic chapter (id, work_id, chapter_id).
     */
    public static class CommentBean {
        /**
         * id, work_id and chapter_id serve a chapter comment, and commetId and articleId serve a
         * post comment; keys the server omits stay 0.
         */
        private int id;
        private int commetId;
        private int articleId;
        private int work_id;
        private int chapter_id;
        /**
         * A String here, unlike the long uid of a post.
         */
        private String uid;
        private String nickname;
        private String userface;
        /**
         * The JSON key "text" fills textX, which is read through getTextX.
         */
        @SerializedName("text")
        private String textX;
        private String creattime;
        /**
         * Likewise, "likenum" fills likenumX, whose setter lets the count change in place.
         */
        @SerializedName("likenum")
        private int likenumX;
        private int likeStatus;
        private int reply_num;
        /**
         * Inline replies hold only a username and content; Http.getReplies returns full replies as
         * CommentDetailEntity, page by page.
         */
        private List<ReplyListBean> reply_list;

        public int getId() {
            return id;
        }

        public int getCommetId() {
            return commetId;
        }

        public int getArticleId() {
            return articleId;
        }

        public int getWork_id() {
            return work_id;
        }

        public int getChapter_id() {
            return chapter_id;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserface() {
            return userface;
        }

        public String getTextX() {
            return textX;
        }

        public String getCreattime() {
            return creattime;
        }

        public int getLikenumX() {
            return likenumX;
        }

        public void setLikenumX(int likenumX) {
            this.likenumX = likenumX;
        }

        public int getLikeStatus() {
            return likeStatus;
        }

        public void setLikeStatus(int likeStatus) {
            this.likeStatus = likeStatus;
        }

        public int getReply_num() {
            return reply_num;
        }

        public List<ReplyListBean> getReply_list() {
            return reply_list;
        }

        public static class ReplyListBean {
            private String username;
            private String content;

            public String getUsername() {
                return username;
            }

            public String getContent() {
                return content;
            }
        }
    }
}

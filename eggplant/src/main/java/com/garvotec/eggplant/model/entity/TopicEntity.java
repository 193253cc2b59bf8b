package com.garvotec.eggplant.model.entity;

/**
 * A category of topics (selected marks the one shown), and in ListBean one of its topics.
 */
public class TopicEntity {
    private String categoryTitle;
    private boolean selected;

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public static class ListBean {
        private String topicTitle;
        private int topicNum;
        private String topicThumb;

        public String getTopicTitle() {
            return topicTitle;
        }

        /**
         * The number of posts under the topic.
         */
        public int getTopicNum() {
            return topicNum;
        }

        public String getTopicThumb() {
            return topicThumb;
        }
    }
}

CREATE TABLE `user` (`user_id` VARCHAR PRIMARY KEY, `family_id` VARCHAR, `user_login_id` VARCHAR, `user_login_pw` VARCHAR, `manager_user_id` VARCHAR, `user_login_tw` VARCHAR, `user_login_fb` VARCHAR, `user_login_sp` VARCHAR, `facebook_access_token` VARCHAR, `user_date_regist` VARCHAR, `is_akachan` VARCHAR, `me` VARCHAR);
-- user_id is not a key here: one row per profile key
CREATE TABLE `user_profile` (`user_id` VARCHAR, `key` VARCHAR, `val` VARCHAR);
CREATE TABLE `tmp_user` (`tmp_user_id` VARCHAR PRIMARY KEY, `family_id` VARCHAR, `manager_user_id` VARCHAR, `relationship_id` VARCHAR, `is_invited` VARCHAR, `invitation_date` VARCHAR, `created_at` VARCHAR);
-- tmp_user_id is not a key here: one row per profile key
CREATE TABLE `tmp_user_profile` (`tmp_user_id` VARCHAR, `key` VARCHAR, `val` VARCHAR);
CREATE TABLE `family` (`family_id` VARCHAR PRIMARY KEY, `family_name` VARCHAR, `color` VARCHAR);
CREATE TABLE `relationship` (`relationship_id` VARCHAR PRIMARY KEY, `name` VARCHAR, `sort_order` VARCHAR);
CREATE TABLE `album` (`album_id` VARCHAR PRIMARY KEY, `default_flg` VARCHAR, `title` VARCHAR, `user_id` VARCHAR, `create_date` VARCHAR, `create_date_text` VARCHAR);
CREATE TABLE `photo` (`photo_id` VARCHAR PRIMARY KEY, `is_movie` VARCHAR, `s3filename` VARCHAR, `family_id` VARCHAR, `object_id` VARCHAR, `user_id` VARCHAR, `filename` VARCHAR, `message` VARCHAR, `disable` VARCHAR, `last_update` VARCHAR, `post_date` VARCHAR, `is_ready` VARCHAR, `data_date` VARCHAR);
-- album_id is not a key here: one row per photo in the album
CREATE TABLE `r_album_photo` (`album_id` VARCHAR, `photo_id` VARCHAR);
CREATE TABLE `status` (`key` VARCHAR PRIMARY KEY, `val` VARCHAR);
CREATE TABLE `notice` (`notice_id` VARCHAR PRIMARY KEY, `from_user_id` VARCHAR, `message` VARCHAR, `read` VARCHAR, `created_at` VARCHAR, `tweet_id` VARCHAR, `object_id` VARCHAR);
CREATE TABLE `user_data` (`data_id` VARCHAR PRIMARY KEY, `user_id` VARCHAR, `data_type_id` VARCHAR, `unit` VARCHAR, `value` VARCHAR, `data_date` VARCHAR, `regist_date` VARCHAR);
CREATE TABLE `stamp_group` (`stamp_group_name` VARCHAR PRIMARY KEY, `display_name` VARCHAR, `creator` VARCHAR, `description` VARCHAR, `sort_order` INTEGER, `stamp_size` VARCHAR, `stamp_type` VARCHAR, `status` VARCHAR, `limit_date` VARCHAR, `original_stamp_directory` VARCHAR, `is_new` VARCHAR);
-- ids saved as null are assigned by SQLite (INTEGER PRIMARY KEY)
CREATE TABLE `stamp_history` (`increment_id` INTEGER PRIMARY KEY, `mode` VARCHAR, `post_date` VARCHAR, `stamp_group_name` VARCHAR, `stamp_value` VARCHAR);
CREATE TABLE `genre` (`genre_increment_id` INTEGER PRIMARY KEY, `genre_id` VARCHAR, `partner_id` VARCHAR, `name` VARCHAR, `is_selected` VARCHAR, `sort_order` VARCHAR);
CREATE TABLE `partner` (`partner_id` VARCHAR PRIMARY KEY, `partner_name` VARCHAR, `screen_name` VARCHAR, `sort_order` VARCHAR, `description` VARCHAR);
CREATE TABLE `article` (`distribution_article_id` VARCHAR PRIMARY KEY, `genre_id` VARCHAR, `display_id` VARCHAR, `display_type` VARCHAR, `article_id` VARCHAR, `media_id` VARCHAR, `media_type` VARCHAR, `media_name` VARCHAR, `title` VARCHAR, `body` VARCHAR, `image_url` VARCHAR, `image_width` VARCHAR, `image_height` VARCHAR, `url` VARCHAR, `publish_date` VARCHAR, `distribution_id` VARCHAR, `isNew` VARCHAR);
CREATE TABLE `tl_article` (`tl_article_id` VARCHAR PRIMARY KEY, `article_id` VARCHAR, `genre_id` VARCHAR, `media_id` VARCHAR, `media_type` VARCHAR, `media_name` VARCHAR, `title` VARCHAR, `body` VARCHAR, `image_url` VARCHAR, `image_width` VARCHAR, `image_height` VARCHAR, `url` VARCHAR, `publish_date` VARCHAR);
CREATE TABLE `liked_article` (`liked_article_id` INTEGER PRIMARY KEY, `tl_article_id` VARCHAR, `like_type_id` VARCHAR, `media_name` VARCHAR, `liked_date` VARCHAR, `title` VARCHAR, `image_url` VARCHAR, `image_width` VARCHAR, `image_height` VARCHAR);
CREATE TABLE `command` (`id` INTEGER PRIMARY KEY, `type` VARCHAR, `sort` INTEGER, `end_date` VARCHAR, `parameter` VARCHAR);
CREATE TABLE `tutorial_history` (`id` VARCHAR, `version` INTEGER, `index` INTEGER, `user_id` VARCHAR);
CREATE TABLE `tweet` (`class_name` VARCHAR, `tweet_id` VARCHAR PRIMARY KEY, `object_id` VARCHAR, `user_id` VARCHAR, `family_id` VARCHAR, `tweet` VARCHAR, `post_date` VARCHAR, `type` VARCHAR, `disable` VARCHAR, `metas_json` VARCHAR, `updated_at` VARCHAR);
CREATE TABLE `reply` (`increment_id` INTEGER PRIMARY KEY, `class_name` VARCHAR, `data_json` VARCHAR, `reply_id` VARCHAR, `object_id` VARCHAR, `user_id` VARCHAR, `last_update` VARCHAR, `post_date` VARCHAR, `disable` VARCHAR);
CREATE TABLE `suggestion` (`suggest_id` INTEGER PRIMARY KEY, `suggest_type` INTEGER, `start_date` VARCHAR, `end_date` VARCHAR, `disabled` INTEGER);
CREATE TABLE `suggestion_meta` (`suggest_id` INTEGER, `key` VARCHAR, `value` VARCHAR);
CREATE TABLE `news_item` (`id` INTEGER, `title` VARCHAR, `display_name` VARCHAR, `published` VARCHAR, `type` INTEGER, `thumbnail_url` VARCHAR, `large_thumbnail_url` VARCHAR, `inapp_url` VARCHAR, `external_url` VARCHAR, `is_pr_ad` INTEGER);
CREATE TABLE `news_category` (`id` INTEGER PRIMARY KEY, `name` VARCHAR);
CREATE TABLE `news_feature` (`id` VARCHAR PRIMARY KEY, `name` VARCHAR);
CREATE TABLE `official_account` (`id` INTEGER PRIMARY KEY, `name` VARCHAR, `description` VARCHAR, `logo` VARCHAR);
CREATE TABLE `item_order` (`tab_id` INTEGER, `item_id` INTEGER, `item_order` INTEGER, `type` INTEGER, UNIQUE (`tab_id`, `item_id`));
CREATE TABLE `reacted_news_article` (`article_id` INTEGER, `type` INTEGER, `reaction_type` INTEGER, `title` VARCHAR, `inapp_url` VARCHAR, `external_url` VARCHAR, `display_name` VARCHAR, `thumbnail_url` VARCHAR, `created` VARCHAR, UNIQUE (`article_id`, `reaction_type`));
CREATE TABLE `tab` (`tab_order` INTEGER, `name` VARCHAR, `id` INTEGER PRIMARY KEY, `type` INTEGER);
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('1', 'ママ', '1');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('2', 'パパ', '2');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('3', 'おじいちゃん', '3');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('4', 'おばあちゃん', '4');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('5', '兄弟', '5');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('6', '姉妹', '6');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('7', 'その他', '7');
INSERT INTO `relationship` (`relationship_id`, `name`, `sort_order`) VALUES ('8', 'こども', '8');

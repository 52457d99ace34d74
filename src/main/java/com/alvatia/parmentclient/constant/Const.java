/*
 * Holds the app-wide constants: two request codes, relative folder paths for the image cache and
 * database, shared-preference file and key names, and the server endpoint URLs. Every endpoint
 * except SJDOMAIN is built by appending a path to DOMAIN, which is itself SERVER plus a fixed
 * context path. Changing SERVER therefore moves all of those endpoints together.
 */
package com.alvatia.parmentclient.constant;

import java.io.File;

public interface Const {
    int REQUEST_CODE_IMAGE_CAPTURE = 3;
    int REQUEST_CODE_IMAGE_SELECTE = 4;
    /**
     * Relative path of two segments joined with the platform separator, so on Android it reads
     * teacher_client/ImageCache.
     */
    String IMAGE_CACHE_FOLDER_NAME = "teacher_client" + File
            .separator + "ImageCache";
    /**
     * ChildWorkFragment opens the preference file "parment_client_sp" by literal rather than
     * through this constant, so renaming the value here does not change that read.
     */
    String SP_NAME = "parment_client_sp";
    String UID = "parment_client_uid";
    /** 版本控制  接口 用到的参数*/
    String APK_VERSION = "apk_version";
    /*本地数据库的地址*/
    String DB_FOLDER_NAME = "teacher_client" + File
            .separator + "Db";
    /*  服务器地址*/
    String SERVER = System.getProperty("parment.server", "http://203.0.113.10:8080/");
    String DOMAIN = SERVER + "ssmapi1227/";
    /**
     * Not derived from SERVER, so the system property has no effect on this base.
     */
    String SJDOMAIN = "http://203.0.113.11:8085/ssmapi1227/";
    /*绑定子女接口URL*/
    String bind_Child_user = DOMAIN + "bind_Child_user.do";
    /*查询 家长信息 和 子女用户的 信息 URL*/
    String GETPARMENTDATA=DOMAIN+"api_get_user.do";
    String GETUSERDATA=DOMAIN+"api_get_child_user.do";
    String ISBINDCHILD="isBInd";
    /*设置子女信息的接口 URL*/
    String SETUSERDATA = DOMAIN +
            "api_update_user.do";
    /*子女用户 客户端 用户重置密码 接口*/
    String RESET_PASS = DOMAIN +
            "api_reset_passwd.do";
    String REGISTER = DOMAIN +
            "api_register.do";
    String LOGIN = DOMAIN + "parent_api_login.do";
    String THIRDLOGIN=DOMAIN+"api_third_login.do";
    /**
     * ChildWorkFragment reads the key "child_client_uid" by literal, so this value and that
     * literal must stay equal.
     */
    String ChildUID="child_client_uid";
    String SPNAME_ALREADYLOGIN="AlreadyLogin";
    String USERNAME="username";
    String UPLOAD_TEACHER_PORTRAIT=DOMAIN+"upload_portrait.do";
    String QUERY_EDITION_TASK=DOMAIN+"list_edition_task.do";

    String GETCOLLECTION=DOMAIN+"query_collected_teachers.do";
    String SETCOLLECTION=DOMAIN+"insert_collection.do";
    String DELETECOLLECTION=DOMAIN+"delete_collection.do";
    String QUERY_GRADE_TASK=DOMAIN+"list_grade_task.do";
    String QUERY_TASK=DOMAIN+"list_task_by_student.do";
    String QUERY_SUBJECT_TASK=DOMAIN+"list_subject_task.do";
    String QUERY_ORDER_LIST=DOMAIN+"query_student_order.do";
    String listTeacherByStudentId=DOMAIN+"listTeacherByStudentId.do";
    String QUERY_COURSE_BY_ORDER_ID=DOMAIN+"query_order_by_id.do";
    String QUERY_STUDENT_TABLE=DOMAIN+"list_student_table.do";
    String QUERY_GOOD=DOMAIN+"list_record_by_student.do";
    String QUERY_ERROR=DOMAIN+"list_exercise_by_student.do";
    String UPLOAD_ERROR=DOMAIN+"insert_error_shiti.do";
    String QUERY_KONWLEGE_CHAPTER=DOMAIN+"list_konwlege_chapter.do";
    String LIST_LESSON=DOMAIN+"list_lesson.do";
    String UPDATE_COURSE_TIME=DOMAIN+"update_course_table_state.do";
}

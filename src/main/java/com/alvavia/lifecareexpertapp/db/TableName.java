/*
 * String constants for the local SQLite schema: for each table a name, a CREATE statement and a
 * DROP TABLE IF EXISTS statement. Every table starts with an autoincrement integer _id key, and
 * the other columns are declared text, except in template, where insertTime is a DATETIME filled
 * in on insert. Each CREATE string is built by concatenating fragments, so every fragment must
 * keep its own comma and spacing or the SQL will not parse. Running a DROP and then its CREATE
 * leaves an empty table.
 */
package com.alvavia.lifecareexpertapp.db;

/**
 * 数据库表名和创建表的SQL语句
 */
public class TableName {
    
    // 医生表
    public static final String USER_TABLE = "user";
    /**
     * Column names must match exactly in any query against user; note headimageUrl here, where the
     * patient table spells it headImageUrl.
     */
    public static final String CREATE_USER_TABLE =
            "create table user (_id integer primary key autoincrement,"
            + "areaId text, "
            + "areaName text , "
            + "birthday text , "
            + "departmentId text , "
            + "email text , "
            + "engName text, "
            + "expertLevel text , exptId text , exptName text, "
            + "headimageUrl text , hospital text, stat text, "
            + "identifyCard text, intro text , mobilePhone text, registerTime text  ,"
            + " centerId text, sex text , skilled text, "
            + "updateTime text);";
    
    /**
     * IF EXISTS makes the drop do nothing, not fail, when the table has never been created.
     */
    public static final String DROP_USER_TABLE = "DROP TABLE IF EXISTS user;";
    
    // 患者表
    public static final String PATIENT_TABLE = "patient";
    /**
     * LinkManId starts with a capital L, unlike linkManId in mediRecordAttach, advice and cureLog.
     * The openIMAccount and openIMPwd columns hold the patient's IM login alongside the profile.
     */
    public static final String CREATE_PATIENT_TABLE =
            "create table patient (_id integer primary key autoincrement,"
            + "LinkManId text, "
            + "age text , "
            + "headImageUrl text, "
            + "mobilePhone text ,notTubeExptId text, "
            + "notTubeExptName text , "
            + "patientStat text , "
            + "servBeginTime text , "
            + "servLevel text , "
            + "servRelation text , "
            + "servStartTime text , "
            + "sex text  , "
            + "nextReportTime text, "
            + "trusteeFlag text , "
            + "userName text , "
            + "openIMAccount text , "
            + "openIMPwd text) ;";
    public static final String DROP_PATIENT_TABLE =
            "DROP TABLE IF EXISTS patient;";

    // 公告表
    public static final String BULLETIN_TABLE = "bulletin";
    /**
     * The double spaces in fragments such as "orgId  text" are harmless, because SQL ignores extra
     * whitespace between tokens.
     */
    public static final String CREATE_BULLETIN_TABLE = 
            "create table bulletin (_id integer primary key autoincrement,"
            + "bulletinId text, "
            + "centerId text, "
            + "content text , "
            + "groupId text, "
            + "messageType text ,orgId  text,sendTime  text,sendUser  text,title  text ,url  text) ;";
    
    public static final String DROP_BULLETIN_TABLE =
            "DROP TABLE IF EXISTS bulletin;";
    
    // 病历录音录像附件
    public static final String MEDI_RECORD_ATTACH_TABLE = "mediRecordAttach";
    /**
     * Rows link one attachment file, by path and name, to a patient (linkManId) and a medical
     * history record (mediHistId).
     */
    public static final String CREATE_MEDI_RECORD_ATTACH_TABLE = 
            "create table mediRecordAttach (_id integer primary key autoincrement,"
            + "linkManId text, " 
            + "mediHistId text, "
            + "attachPath text , "
            + "attachName text) ;";
    public static final String DROP_MEDI_RECORD_ATTACH_TABLE =
            "DROP TABLE IF EXISTS mediRecordAttach;";
    
    //消息提醒数字表
    public static final String NEW_MSG_NUM_TABLE = "newNum";
    /**
     * Each column stores one reminder counter as text, so the values must be parsed before any
     * arithmetic.
     */
    public static final String CREATE_NEW_MSG_NUM_TABLE = 
            "create table newNum (_id integer primary key autoincrement,"
            + "exptId text, "
            + "suggest text, "
            + "agentMsg text , "
            + "bulletin text, "
            + "trusPass text ,trusObjection  text,trusWait  text,"
            + "sevReq  text,myPatient text, personalAppr  text ,msgFlag text) ;";
            
    public static final String DROP_NEW_MSG_NUM_TABLE =
            "DROP TABLE IF EXISTS newNum;";
    
    // 通知表
    public static final String NOTICE_TABLE = "notice";
    /**
     * readFlag and readTime record whether and when a notice was read, both as text.
     */
    public static final String CREATE_NOTICE_TABLE = 
            "create table notice (_id integer primary key autoincrement,"
            + "messageType text, "
            + "noticeId text, "
            + "content text , "
            + "readTime text, readFlag text ,sendUser text,"
            + "sendTime  text,userId  text,title  text ,"
            + "url  text) ;";
    
    public static final String DROP_NOTICE_TABLE =
            "DROP TABLE IF EXISTS notice;";
 
    //记录上次登陆的用户信息表
    public static final String LAST_USER_TABLE = "last_user";
    
    /**
     * Same column list, in the same order, as CREATE_USER_TABLE. A column added to one table is
     * absent from the other unless both strings are changed.
     */
    public static final String CREATE_LAST_USER_TABLE =
            "create table last_user (_id integer primary key autoincrement,"
            + "areaId text, "
            + "areaName text , "
            + "birthday text , "
            + "departmentId text , "
            + "email text , "
            + "engName text, "
            + "expertLevel text , exptId text , exptName text, "
            + "headimageUrl text , hospital text, stat text, "
            + "identifyCard text, intro text , mobilePhone text, registerTime text  ,"
            + " centerId text, sex text , skilled text, "
            + "updateTime text);";
    
    public static final String DROP_LAST_USER_TABLE =
            "DROP TABLE IF EXISTS last_user;";
    
    // 信任专家表
    public static final String TRUSEXPT_TABLE = "trusExpt";
    /**
     * Stores an expert's id and name together with the department id and name.
     */
    public static final String CREATE_TRUSEXPT_TABLE = 
            "create table trusExpt (_id integer primary key autoincrement,"
            + "exptId text, "
            + "exptName text , "
            + "departmentId text ,departmentName text ) ;";
    
    public static final String DROP_TRUSEXPT_TABLE =
            "DROP TABLE IF EXISTS trusExpt;";

    //科室表
    public static final String DEPARTMENT_TABLE = "department";  
    /**
     * parentId lets departments form a tree. seq is text, so ordering by it is lexical: "10" sorts
     * before "9".
     */
    public static final String CREATE_DEPARTMENT_TABLE = 
            "create table department (_id integer primary key autoincrement,"
            + "departmentId text, "
            + "departmentName text , "
            + "introduction text , parentId text , seq text) ;";
   public static final String DROP_DEPARTMENT_TABLE =
            "DROP TABLE IF EXISTS department;";
    
   //医嘱表
   public static final String ADVICE_TABLE = "advice";
   /**
    * Carries patientName, attachSize and attach in addition to the five fields that the Advice
    * entity holds.
    */
   public static final String CREATE_ADVICE_TABLE = 
           "create table advice (_id integer primary key autoincrement,"
           + "adviceId text, adviceTime text ,patientName text,"
           + " content text, exptId text ,linkManId text ,attachSize text ,attach text) ;";
           
   public static final String DROP_ADVICE_TABLE =
           "DROP TABLE IF EXISTS advice;";
   
   public static final String CURE_LOG_TABLE = "cureLog";
   /**
    * Each log entry keeps species, time, amount, date and a free-text field, all as text, keyed to
    * a patient by linkManId.
    */
   public static final String CREATE_CURE_LOG_TABLE = 
           "create table cureLog (_id integer primary key autoincrement,"
           + "log_species text, log_time text,log_amount text ,"
           + "log_date text,log_other text,linkManId text) ;"; 
           
   public static final String DROP_CURE_LOG_TABLE =
           "DROP TABLE IF EXISTS cureLog;";
   
   
   // 报告模板表
   public static final String REPORT_TEMPLATE_TABLE = "template";
   /**
    * The parentheses around datetime(...) are required, because SQLite accepts an expression
    * default only in parentheses. The 'localtime' modifier stores device local time, not UTC, as
    * 'YYYY-MM-DD HH:MM:SS'. seq defaults to 0 but has text affinity, so it compares as text.
    */
   public static final String CREATE_REPORT_TEMPLATE_TABLE = 
           "create table template (_id integer primary key autoincrement,"
           + "title text, "
           + "content text ,seq text DEFAULT 0 , "
           + "userName text,insertTime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))) ;";
   
   public static final String DROP_REPORT_TEMPLATE_TABLE =
           "DROP TABLE IF EXISTS template;";
}

package com.alvavia.lifecareexpertapp.adapter;

/** 报告模板Adapter：添加模板与模板详情页面中一个未使用字段的类型。 */
public class ReportTemplateAdapter {
}

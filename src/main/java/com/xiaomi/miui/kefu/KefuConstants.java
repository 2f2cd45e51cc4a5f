/*
 * Groups request and reply markers as empty nested interfaces, plus empty static classes, under
 * one holder class. The model classes Parameter, AskParam and HelpParam implement the matching
 * interfaces here. The tree of interfaces (Parameter above AskParam and HelpParam, text answers
 * above no-answer and forward answers) lets code test a request or answer kind with instanceof,
 * since none of them declares members.
 */
package com.xiaomi.miui.kefu;

public class KefuConstants {

//in:请求
    public interface Parameter {
    }

    /**
     * The AskParam marker sits under Parameter and splits into JSON and XML variants below; the
     * model AskParam class implements only this common marker.
     */
    public interface AskParam extends Parameter{
    }
    public interface AskParamJson extends AskParam {
    }
    public interface AskParamXml extends AskParam {
    }

    public interface HelpParam extends Parameter{
    }

    public interface DeviceInfo{
    }

    //out:回复

    public interface AskBodyXml {
    }
    /**
     * AskBodyJson inherits DeviceInfo, so a JSON ask body is also typed as device info, while
     * AskBodyXml has no parent.
     */
    public interface AskBodyJson extends DeviceInfo{
    }

    public interface SearchType {
    }

    public interface SearchExtraParam {
    }


    public interface RobotSearchAnswerJson extends RobotTextAnswerJson {
    }

    public interface SearchResult4B2C {
    }

    public interface RobotAnswerBaseXml {
    }

    public interface RobotAnswerBaseJson {
    }

    public interface RobotTextAnswerXml extends RobotAnswerBaseXml {
    }

    public interface RobotTextAnswerJson extends RobotAnswerBaseJson {
    }

    public interface RobotArticleAnswerXml extends RobotAnswerBaseXml {
    }

    public interface RobotArticleAnswerJson extends RobotAnswerBaseJson {
    }

    public interface RobotImageAnswerXml extends RobotAnswerBaseXml {
    }

    public interface RobotImageAnswerJson extends RobotAnswerBaseJson {
    }

    public interface RobotNoAnswerXml extends RobotTextAnswerXml {
    }

    public interface RobotNoAnswerJson extends RobotTextAnswerJson {
    }

    /**
     * Ends a four-level chain through RobotNoAnswerJson, RobotTextAnswerJson and
     * RobotAnswerBaseJson; the model ForwardAnswer class does not implement it.
     */
    public interface ForwardAnswer extends RobotNoAnswerJson {
    }

    public static class CategoryKey {
    }

    public static class ForwardType {
    }

    public static class HelpType {
    }

    public static class MessageType {
    }

    public static class ErrorMessage {
    }

    public interface ErrorResponseJson {
    }

    public interface ErrorResponseXml {
    }

    public static class ErrorCode {
    }
}

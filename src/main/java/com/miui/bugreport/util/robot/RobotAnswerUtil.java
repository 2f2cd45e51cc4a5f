/*
 * Builds the lists of forward actions shown with chat messages. An action list is either parsed
 * from a server JSON array, prepended as question actions, or created as a single default entry.
 * All methods are static and return or change plain lists of the library's ForwardAction.
 */
package com.miui.bugreport.util.robot;

import android.text.TextUtils;

import com.miui.bugreport.model.ChatMessageInfo;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobotAnswerUtil {

    private RobotAnswerUtil() {
    }

    /**
     * @param forwardInfoJson json with key "forwardInfos" and a array.
     */
    public static List<ForwardAnswer.ForwardAction> parseForwardActions(JSONObject forwardInfoJson) {
        // The result is never null: a null object or a missing "forwardInfos" array gives an empty
        // list.
        List<ForwardAnswer.ForwardAction> forwardAnswers = new ArrayList<>();
        if (forwardInfoJson == null) {
            return forwardAnswers;
        }
        JSONArray jsonArray = forwardInfoJson.optJSONArray("forwardInfos");
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object. The catch below then
                    // ends the loop and keeps the actions parsed before it. optString gives "" for
                    // absent keys.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = jsonObject.optString("type");
                    String type = jsonObject.optString("title");
                    String title = jsonObject.optString("content");
                    ForwardAnswer.ForwardAction forwardAnswer = new ForwardAnswer.ForwardAction();
                    forwardAnswer.setUrl(url);
                    forwardAnswer.setType(type);
                    forwardAnswer.setTitle(title);
                    forwardAnswers.add(forwardAnswer);
                }
            } catch (JSONException e) {
                Log.verbose("RobotAnswerUtil", "Parses forward infos from text-message error.", e);
            }
        }
        return forwardAnswers;
    }

    /**
     * Adds each action text, in order, to the front of the message's list with the URL
     * "questionMiTag". The list returned by getForwardActions is changed in place.
     */
    public static void addQuestionActions(ChatMessageInfo chatMessage, List<String> actions) {

        List<ForwardAnswer.ForwardAction> forwardAnswers = chatMessage.getForwardActions();
        // Skips the insert when the first existing action's type equals the first new text, so a
        // repeated call adds nothing. Example: actions ["A","B"] on [X] give [A, B, X]; a second
        // call leaves the list unchanged.
        if (!forwardAnswers.isEmpty() && !actions.isEmpty() && TextUtils.equals(forwardAnswers.get(0).getType(), actions.get(0))) {
            return;
        }
        for (int i = 0; i < actions.size(); i++) {
            ForwardAnswer.ForwardAction action = new ForwardAnswer.ForwardAction();
            action.setType(actions.get(i));
            action.setUrl("questionMiTag");
            // Inserting at index i keeps the new actions in their given order, ahead of the old
            // ones.
            forwardAnswers.add(i, action);
        }
    }

    /**
     * Returns a new one-element list on each call, so callers may change it freely.
     */
    public static List<ForwardAnswer.ForwardAction> createDefaultForwardActions() {
        List<ForwardAnswer.ForwardAction> forwardAnswers = new ArrayList<>();
        ForwardAnswer.ForwardAction forwardAction = new ForwardAnswer.ForwardAction();
        forwardAction.setUrl("miFamily");
        forwardAction.setType("Mi family");
        forwardAction.setTitle("url");
        forwardAnswers.add(forwardAction);
        return forwardAnswers;
    }

}

/*
 * Checks RobotAnswerUtil on two paths: parsing a robot answer's forwardInfos array into forward
 * actions, and merging an answer's linked questions into a message's action list. Parsing is fed
 * mixed entries and also null or empty input. Merging is run twice over the default actions to
 * check the order and that nothing is added twice.
 */
package com.miui.bugreport.util.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.bugreport.model.ChatMessageInfo;
import com.miui.bugreport.testing.Phone;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** How the robot's forward infos and an answer's links become the questions the screens list. */
@RunWith(RobolectricTestRunner.class)
public class RobotAnswerUtilTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void forwardInfosMapTypeTitleAndContentAndStopAtABrokenEntry() throws Exception {
        // The third entry is a bare string, not an object, so parsing ends there and the later
        // "Late" entry is never read.
        List<ForwardAnswer.ForwardAction> actions = RobotAnswerUtil.parseForwardActions(new JSONObject(
                "{\"forwardInfos\":[{\"type\":\"question\",\"title\":\"Reset\",\"content\":\"{}\"},"
                        + "{\"type\":\"link\",\"title\":\"Shop\"},\"broken\",{\"type\":\"question\",\"title\":\"Late\"}]}"));
        assertEquals(2, actions.size());
        // Fields come back shifted: the entry's type is read through getUrl, its title through
        // getType and its content through getTitle.
        assertEquals("question", actions.get(0).getUrl());
        assertEquals("Reset", actions.get(0).getType());
        assertEquals("{}", actions.get(0).getTitle());
        assertEquals("link", actions.get(1).getUrl());
        // Null and an object without forwardInfos both give an empty list, not null.
        assertTrue(RobotAnswerUtil.parseForwardActions(null).isEmpty());
        assertTrue(RobotAnswerUtil.parseForwardActions(new JSONObject()).isEmpty());
    }

    @Test
    public void linkedQuestionsGoFirstAndOnlyOnce() {
        ChatMessageInfo message = new ChatMessageInfo();
        message.setForwardActions(RobotAnswerUtil.createDefaultForwardActions());
        List<String> links = Arrays.asList("Reset", "Battery");
        RobotAnswerUtil.addQuestionActions(message, links);
        // The second call with the same links must add nothing.
        RobotAnswerUtil.addQuestionActions(message, links);
        List<ForwardAnswer.ForwardAction> actions = message.getForwardActions();
        // Two linked questions plus one remaining default entry make three.
        assertEquals(3, actions.size());
        assertEquals("Reset", actions.get(0).getType());
        assertEquals("Battery", actions.get(1).getType());
        // Linked questions carry questionMiTag as their url, and the default miFamily action ends
        // up after them.
        assertEquals("questionMiTag", actions.get(1).getUrl());
        assertEquals("miFamily", actions.get(2).getUrl());
    }
}

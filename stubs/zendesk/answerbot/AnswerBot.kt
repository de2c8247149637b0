// Stand-in for the Zendesk Answer Bot SDK (not served).
package zendesk.answerbot

import zendesk.core.Zendesk
import zendesk.support.Support

object AnswerBot {
    fun init(zendesk: Zendesk, support: Support) {}
}

// Stand-in for the Zendesk Support SDK (not served).
package zendesk.support

import zendesk.core.Zendesk
import zendesk.messaging.Engine

class CustomField(val id: Long, val value: String)

object Support {
    fun init(zendesk: Zendesk) {}
}

object SupportEngine {
    @JvmStatic
    fun engine(): Engine = object : Engine {}
}

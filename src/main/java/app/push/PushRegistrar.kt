/*
 * Declares push registration as a suspend call whose result pairs a nullable id with a
 * SubscriptionStatus.
 */
package app.push

import com.onesignal.user.internal.subscriptions.SubscriptionStatus

interface PushRegistrar {
    class RegistrationResult {
        val id: String?
        val status: SubscriptionStatus

        constructor(id: String?, status: SubscriptionStatus) {
            this.id = id
            this.status = status
        }

    }

    suspend fun registerForPush(): RegistrationResult
}

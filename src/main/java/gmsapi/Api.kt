/*
 * Declares two empty interfaces and ClientAction, which performs on a client.
 */
package gmsapi

interface ApiHost

interface ApiSettings

interface ClientAction {
    fun perform(
        client: Any?,
        completion: Any?,
    )
}

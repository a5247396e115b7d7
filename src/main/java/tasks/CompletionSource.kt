/*
 * Stores a result and then marks completion, with the volatile flag written last.
 */
package tasks

class CompletionSource {
    @Volatile
    var isComplete = false
        private set

    var result: Any? = null
        private set

    fun setResult(result: Any?) {
        this.result = result
        isComplete = true
    }
}

// Stand-in for the voice service's directive: its JSON payload.
package amazon.speech.simclient.directive

class Directive(val payload: String?)

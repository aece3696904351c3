/*
 * Page side of the native bridge (native side: customer/jsbridge/BridgeWebView).
 * Injected by the WebViewClient once the page has finished loading; the page gets the
 * "AztBridgeReady" event on document (event.bridge is window.AztBridge) and then uses
 *   AztBridge.registerHandler(name, function (data, responseCallback) { ... })
 *   AztBridge.callHandler(name, data, function (responseData) { ... })
 *
 * Messages are JSON objects:
 *   call   {"handlerName": name, "data": text, "callbackId": id (only when an answer is wanted)}
 *   answer {"responseId": id of the call, "responseData": text}
 * data and responseData travel as strings (objects are sent as JSON text).
 * page -> native: a hidden iframe opens "aztbridge://msg/" + encodeURIComponent(JSON of one message).
 * native -> page: native runs AztBridge._handleMessageFromNative([message, ...]) with the messages in
 * the order native sent them.
 *
 * Written as one line of statements (every statement ends with ";", block comments only, no percent
 * sign), because a javascript: address loses its line breaks.
 */
(function () {
    if (window.AztBridge) {
        return;
    }
    var SCHEME = 'aztbridge://msg/';
    var handlers = {};
    var callbacks = {};
    var uniqueId = 0;

    function toText(value) {
        if (value === undefined || value === null || typeof value === 'string') {
            return value === undefined ? null : value;
        }
        return JSON.stringify(value);
    }

    function send(message) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = SCHEME + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    }

    function registerHandler(name, handler) {
        handlers[name] = handler;
    }

    function callHandler(name, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var message = {handlerName: name, data: toText(data)};
        if (responseCallback) {
            uniqueId += 1;
            var callbackId = 'js_cb_' + uniqueId + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        send(message);
    }

    function handleOne(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var handler = handlers[message.handlerName];
        if (!handler) {
            return;
        }
        handler(message.data, function (responseData) {
            if (message.callbackId) {
                send({responseId: message.callbackId, responseData: toText(responseData)});
            }
        });
    }

    function _handleMessageFromNative(messages) {
        if (!(messages instanceof Array)) {
            messages = [messages];
        }
        for (var i = 0; i < messages.length; i++) {
            handleOne(messages[i]);
        }
    }

    window.AztBridge = {
        registerHandler: registerHandler,
        callHandler: callHandler,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('AztBridgeReady');
    readyEvent.bridge = window.AztBridge;
    document.dispatchEvent(readyEvent);
})();

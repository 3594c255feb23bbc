(function () {
  /* The page side of the rich media bridge: the SDK fires events here, and the ad's calls go to
     the AdecoOrmmaBridge object the SDK adds to the web view. */
  if (window.ormma) { return; }
  var listeners = {};
  var state = 'loading';
  var bridge = function () { return window.AdecoOrmmaBridge; };
  var fire = function (name, args) {
    var list = (listeners[name] || []).slice();
    for (var i = 0; i < list.length; i++) { list[i].apply(null, args); }
  };
  window.ormma = {
    addEventListener: function (name, listener) { (listeners[name] = listeners[name] || []).push(listener); },
    removeEventListener: function (name, listener) {
      var list = listeners[name] || [];
      for (var i = list.length - 1; i >= 0; i--) { if (!listener || list[i] === listener) { list.splice(i, 1); } }
    },
    getState: function () { return state; },
    close: function () { bridge().close(); },
    expand: function (url) { bridge().expand(url); },
    resize: function (width, height) { bridge().resize(width, height); },
    show: function () { bridge().show(); },
    hide: function () { bridge().hide(); },
    useCustomClose: function (b) { bridge().useCustomClose(b); },
    open: function (url) { bridge().open(url); },
    getSize: function () { return bridge().getSize(); },
    getMaxSize: function () { return bridge().getMaxSize(); },
    getDefaultPosition: function () { return bridge().getDefaultPosition(); },
    getPlacementType: function () { return bridge().getPlacementType(); },
    supports: function (feature) { return bridge().supports(feature); },
    getVersion: function () { return bridge().getVersion(); },
    isViewable: function () { return bridge().isViewable(); },
    getExpandProperties: function () { return JSON.parse(bridge().getExpandProperties()); },
    setExpandProperties: function (properties) { bridge().setExpandProperties(JSON.stringify(properties)); },
    fireReadyEvent: function () { fire('ready', []); },
    fireStateChangeEvent: function (newState) { state = newState; fire('stateChange', [newState]); },
    fireSizeChangeEvent: function (width, height) { fire('sizeChange', [parseInt(width, 10), parseInt(height, 10)]); },
    fireKeyboardChangeEvent: function (open) { fire('keyboardChange', [open === 'true']); },
    fireErrorEvent: function (message, action) { fire('error', [message, action]); }
  };
})();

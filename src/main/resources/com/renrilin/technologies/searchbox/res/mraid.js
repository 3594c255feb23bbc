(function () {
  /* MRAID ads use the same bridge under the name mraid; ormma.js is loaded first. */
  if (!window.mraid && window.ormma) { window.mraid = window.ormma; }
})();

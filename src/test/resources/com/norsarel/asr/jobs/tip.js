// JsInput of dataentry.xml: a percentage (option pct) of the amount entered before.
function executeInput(runtime, results, item, options) {
  for (var i = 0; i < results.size(); i++)
    if (results.get(i).getID() == "AMT")
      return "" + Math.round(results.get(i).getResult() * options.get("pct") / 100);
  return null;
}

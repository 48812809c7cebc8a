var plan = PRINT_DATA.get("LAYAWAY_PLAN");
var s = "LAYAWAY " + PRINT_DATA.get("LAYAWAY_ID");
for (var i = 0; i < plan.size(); i++) s += "\nPAYMENT " + (i + 1) + " " + plan.get(i).getAmount();
s;

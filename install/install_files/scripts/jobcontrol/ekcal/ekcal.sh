# Runs ekcal in the job's directory (__TARGETDIR__); it reads nfinp.data and nfchgt.data and
# writes nfenergy.data and output000.
"__BINDIR__/ekcal"

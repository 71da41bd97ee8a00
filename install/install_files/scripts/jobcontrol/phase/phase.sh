# Runs PHASE in the job's directory (__TARGETDIR__); it reads nfinp.data and writes output000.
"__BINDIR__/phase"

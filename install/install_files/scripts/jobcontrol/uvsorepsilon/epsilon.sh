# Runs uvsor (epsilon) in the job's directory (__TARGETDIR__); it reads nfinp.data, nfchgt.data
# and nfzaj.data and writes output000.
"__BINDIR__/uvsor"

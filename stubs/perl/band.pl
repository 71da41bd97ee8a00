#!/usr/bin/perl
# Stand-in for the band.pl script of the PHASE tools (not shipped): reads an eigenvalue file
# (F_ENERG, "=== energy_eigen_values ===" blocks) and draws every band over the k-point index
# into band_structure.eps. Options: -erange=min,max (in the unit), -unit=eV|hartree, -with_fermi.
use strict;
my ($emin, $emax, $unit, $fermi, $file) = (undef, undef, "eV", 0, undef);
foreach (@ARGV) {
    if (/^-erange=(.+),(.+)$/) { ($emin, $emax) = ($1, $2); }
    elsif (/^-unit=(.+)$/) { $unit = $1; }
    elsif (/^-with_fermi$/) { $fermi = 1; }
    else { $file = $_; }
}
die "usage: band.pl [options] F_ENERG\n" unless defined $file;
open(my $in, "<", $file) or die "can't read $file\n";
my ($nb, $ef, @k, $cur, $head) = (0, undef);
while (<$in>) {
    s/^\s+|\s+$//g;
    if (/^num_bands\s*=\s*(\d+)/) { $nb = $1; }
    elsif (/^(Fermi|Valence).*=\s*(\S+)/) { $ef = $2; }
    elsif (/^=== energy_eigen_values ===/) { $cur = []; push @k, $cur; $head = 1; }
    elsif ($cur && $head) { $head = 0; }
    elsif ($cur && @$cur < $nb) { foreach my $v (split) { push @$cur, $v if @$cur < $nb; } }
}
close $in;
die "no eigenvalues in $file\n" unless @k;
my $f = $unit eq "eV" ? 27.2114 : 1;
my @all = map { map { $_ * $f } @$_ } @k;
($emin, $emax) = ((sort { $a <=> $b } @all)[0], (sort { $b <=> $a } @all)[0]) unless defined $emin;
$emax = $emin + 1 if $emax <= $emin;
my $x = sub { 50 + 400 * $_[0] / (@k > 1 ? $#k : 1) };
my $y = sub { 50 + 300 * ($_[0] - $emin) / ($emax - $emin) };
open(my $out, ">", "band_structure.eps") or die "can't write band_structure.eps\n";
print $out "%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 500 400\n%%Title: band structure\n";
print $out "newpath 50 50 moveto 450 50 lineto 450 350 lineto 50 350 lineto closepath stroke\n";
print $out "/Helvetica findfont 12 scalefont setfont 200 20 moveto (k-point index) show\n";
print $out "10 200 moveto (E [$unit]) show\n";
for my $b (0 .. $nb - 1) {
    print $out "newpath\n";
    for my $i (0 .. $#k) {
        printf $out "%.2f %.2f %s\n", $x->($i), $y->($k[$i][$b] * $f), $i ? "lineto" : "moveto";
    }
    print $out "stroke\n";
}
if ($fermi && defined $ef) {
    printf $out "[4 4] 0 setdash newpath 50 %.2f moveto 450 %.2f lineto stroke\n", $y->($ef * $f), $y->($ef * $f);
}
print $out "showpage\n%%EOF\n";
close $out;
print "wrote band_structure.eps: ", scalar(@k), " k-points, $nb bands\n";

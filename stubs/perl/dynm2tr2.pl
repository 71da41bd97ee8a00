#!/usr/bin/perl
# Stand-in for the dynm2tr2.pl script of the PHASE tools (not shipped): reads a trajectory file
# (F_DYNM) and writes the chosen frames into dynm.tr2 ("frame N" then one "element x y z" line
# per atom, in bohr) and the first chosen frame into grid.mol2 (Tripos MOL2, in angstrom).
# Options: -frames=first,last, -gap=n.
use strict;
my ($first, $last, $gap, $file) = (0, -1, 1, undef);
foreach (@ARGV) {
    if (/^-frames=(\d+),(\d+)$/) { ($first, $last) = ($1, $2); }
    elsif (/^-gap=(\d+)$/) { $gap = $1 || 1; }
    else { $file = $_; }
}
die "usage: dynm2tr2.pl [options] F_DYNM\n" unless defined $file;
open(my $in, "<", $file) or die "can't read $file\n";
my ($natm, @type, %name, @frames, $cur) = (0);
while (<$in>) {
    s/^\s+|\s+$//g;
    next if $_ eq "" || /^cps/;
    if (s/^#\s*//) {
        if (/natm\s*=\s*(\d+)/) { $natm = $1; }
        elsif (s/^\(natm->type\)\s*//) { @type = split; }
        elsif (/^\(speciesname\)\s+(\S+)\s+\S+\s+(\S+)/) { $name{$1} = $2; }
        next;
    }
    my @t = split;
    $cur = [] unless $cur;
    push @$cur, [$name{$type[$t[0] - 1]} // "X", @t[1 .. 3]];
    if (@$cur == $natm) { push @frames, $cur; undef $cur; }
}
close $in;
$last = $#frames if $last < 0 || $last > $#frames;
my @chosen = grep { ($_ - $first) % $gap == 0 } ($first .. $last);
die "no frames in $file\n" unless @chosen;
open(my $tr, ">", "dynm.tr2") or die "can't write dynm.tr2\n";
foreach my $i (@chosen) {
    print $tr "frame $i\n";
    print $tr join(" ", @$_), "\n" foreach @{$frames[$i]};
}
close $tr;
open(my $mol, ">", "grid.mol2") or die "can't write grid.mol2\n";
my @f = @{$frames[$chosen[0]]};
print $mol "\@<TRIPOS>MOLECULE\n$file frame $chosen[0]\n", scalar(@f), " 0 0 0 0\nSMALL\nNO_CHARGES\n\n\@<TRIPOS>ATOM\n";
for my $j (0 .. $#f) {
    printf $mol "%d %s %.4f %.4f %.4f %s\n", $j + 1, $f[$j][0], map({ $_ * 0.529177 } @{$f[$j]}[1 .. 3]), $f[$j][0];
}
close $mol;
print "wrote dynm.tr2 (", scalar(@chosen), " frames) and grid.mol2\n";

% Test program for the debugger's jobs: a loop, a subroutine, memory and register values.
         LOC   Data_Segment
base     GREG  @
Value    OCTA  7
Result   OCTA  0
count    IS    $2
n        IS    $2
         LOC   #100
Main     LDO   $1,Value
         SET   count,3
Loop     ADD   $1,$1,$1
         SUB   count,count,1
         PBP   count,Loop
         STO   $1,Result
         SET   $5,$1
         PUSHJ $4,Double
         GET   $3,rJ
         TRAP  0,Fopen,0
         FUNE  $1,$1,$1
         JMP   Main
Double   ADD   $0,$0,$0
         POP   1,0
